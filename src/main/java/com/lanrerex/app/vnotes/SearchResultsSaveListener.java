/*
 * Deletes the selected item for the current directory and finishes the request, without refreshing
 * the visible items.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsSaveListener implements DialogInterface.OnClickListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsSaveListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Through short-circuit evaluation, notifyNewVnotes runs only when the delete returns true
        // and mDirId is 3; a failed delete skips it.
        if (VnoteUtils.deleteVnoteForDir(this.owner.getApplicationContext(), this.owner.selectedItemId, this.owner.mDirId) && this.owner.mDirId == 3) {
            VnoteManager.notifyNewVnotes(false, true, false);
        }
        this.owner.onRequestFinished();
    }
}
