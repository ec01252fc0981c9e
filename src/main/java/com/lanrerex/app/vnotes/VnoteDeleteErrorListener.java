/*
 * Delete-form click listener that, on any button and ignoring the button code, shows the form's
 * dialog registered under CM_VnoteDeleteForm.EMPTY_DELETED_FOLDER_ONLY.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteDeleteErrorListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteDeleteForm form;
    
    VnoteDeleteErrorListener(final CM_VnoteDeleteForm delete_form)
    {
        this.form = delete_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int code)
    {
        form.showDialog(CM_VnoteDeleteForm.EMPTY_DELETED_FOLDER_ONLY);
    }
}
