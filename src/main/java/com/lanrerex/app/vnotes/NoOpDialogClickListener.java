/*
 * Does nothing on click. A button given this listener just gets AlertDialog's default behavior of
 * closing the dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;

    NoOpDialogClickListener(VnoteDialogManager controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
