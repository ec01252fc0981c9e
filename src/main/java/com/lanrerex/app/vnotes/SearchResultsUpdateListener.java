/*
 * On click, deletes the selected item for the current directory, then refreshes the visible items
 * and ends the request, in that order.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsUpdateListener implements DialogInterface.OnClickListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsUpdateListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VnoteUtils.deleteVnoteForDir(this.owner.getApplicationContext(), this.owner.selectedItemId, this.owner.mDirId);
        this.owner.refreshVisibleItems();
        this.owner.onRequestFinished();
    }
}
