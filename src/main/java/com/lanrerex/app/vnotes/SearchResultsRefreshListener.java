/*
 * On click, deletes the selected item for the current directory, refreshes the visible items, then
 * finishes the request.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsRefreshListener implements DialogInterface.OnClickListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsRefreshListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VnoteUtils.deleteVnoteForDir(this.owner.getApplicationContext(), this.owner.selectedItemId, this.owner.mDirId);
        this.owner.refreshVisibleItems();
        this.owner.onRequestFinished();
    }
}
