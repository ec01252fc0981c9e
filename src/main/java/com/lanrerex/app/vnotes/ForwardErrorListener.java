/*
 * Dialog click listener that asks the forward form to show its dialog with id 4 on any button
 * press, ignoring which button it was.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ForwardErrorListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteForwardForm form;
    
    ForwardErrorListener(final CM_VnoteForwardForm forward_form)
    {
        this.form = forward_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int code)
    {
        this.form.showDialog(4);
    }
}
