/*
 * Delete-form click listener that starts the form's delete timer through startDeleteTimer on any
 * button press, ignoring which button it was.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteDeleteActionListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteDeleteForm form;
    
    VnoteDeleteActionListener(final CM_VnoteDeleteForm delete_form)
    {
        this.form = delete_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dlg, final int button_pressed)
    {
        form.startDeleteTimer();
    }
}
