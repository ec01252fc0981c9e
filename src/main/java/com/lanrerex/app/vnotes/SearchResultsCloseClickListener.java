/*
 * View click listener that closes the search results activity by calling finish on it.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class SearchResultsCloseClickListener implements View.OnClickListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsCloseClickListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.finish();
    }
}
