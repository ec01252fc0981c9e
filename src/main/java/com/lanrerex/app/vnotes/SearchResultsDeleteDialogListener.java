/*
 * On any button, removes dialog 7 from the search results activity, so the next showDialog(7)
 * builds it again.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsDeleteDialogListener implements DialogInterface.OnClickListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsDeleteDialogListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.removeDialog(7);
    }
}
