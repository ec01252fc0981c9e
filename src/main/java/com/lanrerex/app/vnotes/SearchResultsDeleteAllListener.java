/*
 * Confirms a delete on the search results screen, then refreshes the visible items and marks the
 * request finished.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsDeleteAllListener implements DialogInterface.OnClickListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsDeleteAllListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {
        // The deleted folder is emptied first, and then the selected item is deleted for the
        // current directory, in that order.
        VnoteUtils.emptyDeletedFolder(this.owner.getApplicationContext());
        VnoteUtils.deleteVnoteForDir(this.owner.getApplicationContext(), this.owner.selectedItemId, this.owner.mDirId);
        this.owner.refreshVisibleItems();
        this.owner.onRequestFinished();
    }
}
