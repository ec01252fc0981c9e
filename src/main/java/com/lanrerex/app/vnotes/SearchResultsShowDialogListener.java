/*
 * Any button click on this dialog opens dialog 6 on the search results activity, whatever index
 * fired.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsShowDialogListener implements DialogInterface.OnClickListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsShowDialogListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.showDialog(6);
    }
}
