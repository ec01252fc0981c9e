/*
 * Dialog click listener for the forward form whose onClick does nothing, so the dialog's own
 * default handling is all that runs on a click.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ForwardNoopListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteForwardForm form;
    
    ForwardNoopListener(final CM_VnoteForwardForm forward_form)
    {
        this.form = forward_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dlg, final int button_pressed)
    {
        //do nothing here
    }
}
