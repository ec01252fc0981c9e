/*
 * On any button click, asks the delete form to refresh its view after a delete. No dialog is
 * removed here.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteFormRefreshListener implements DialogInterface.OnClickListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormRefreshListener(CM_VnoteSavedDeleteForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.refreshAfterDelete();
    }
}
