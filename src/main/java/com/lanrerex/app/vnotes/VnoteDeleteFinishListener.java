/*
 * Delete-form click handler that empties the deleted folder using the form's application context
 * and then calls confirmDelete, always doing the folder step first.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteDeleteFinishListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteDeleteForm form;
    
    VnoteDeleteFinishListener(final CM_VnoteDeleteForm delete_form)
    {
        this.form = delete_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dlg, final int button_pressed)
    {
        VnoteUtils.emptyDeletedFolder(form.getApplicationContext());
        form.confirmDelete();
    }
}
