/*
 * The click listener has an empty body. Pressing its button only closes the dialog, which
 * AlertDialog buttons do on their own.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;

    NoOpClickListener(VnoteDialogManager controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
