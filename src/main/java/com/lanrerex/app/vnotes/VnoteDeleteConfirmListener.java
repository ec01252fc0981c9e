/*
 * Confirm handler for the delete form that, whatever button is reported, calls startDeleteTimer,
 * the same action VnoteDeleteActionListener takes.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteDeleteConfirmListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteDeleteForm form;
    
    VnoteDeleteConfirmListener(final CM_VnoteDeleteForm delete_form)
    {
        this.form = delete_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int code)
    {
        form.startDeleteTimer();
    }
}
