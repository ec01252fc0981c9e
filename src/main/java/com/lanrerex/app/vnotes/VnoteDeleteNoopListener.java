/*
 * Delete-form dialog click listener whose onClick is empty, so a click gets only the dialog's
 * default handling; the form is stored but unused.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteDeleteNoopListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteDeleteForm form;
    
    VnoteDeleteNoopListener(final CM_VnoteDeleteForm delete_form)
    {
        this.form = delete_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dlg, final int button_pressed)
    {
        //do nothing here
    }
}
