/*
 * Dialog click listener that finishes the forward form activity whatever button was pressed, so
 * the click also closes the form.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ForwardCancelListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteForwardForm form;
    
    ForwardCancelListener(final CM_VnoteForwardForm forward_form)
    {
        this.form = forward_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dlg, final int button)
    {
        form.finish();
    }
}
