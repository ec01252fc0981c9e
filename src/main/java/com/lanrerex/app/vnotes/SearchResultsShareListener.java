/*
 * Any button click opens the auto-forward settings through VnoteUtils.startAutoForwardSettings,
 * with the search results activity as the starting point.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsShareListener implements DialogInterface.OnClickListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsShareListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {
        VnoteUtils.startAutoForwardSettings(this.owner);
    }
}
