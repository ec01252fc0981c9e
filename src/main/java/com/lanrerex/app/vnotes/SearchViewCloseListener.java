/*
 * Instead of closing, clears the search query without submitting it and returns focus to the
 * search view.
 */
package com.lanrerex.app.vnotes;

import android.widget.SearchView;

final class SearchViewCloseListener implements SearchView.OnCloseListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchViewCloseListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onClose() {
        this.owner.searchView.setQuery("", false);
        this.owner.searchView.setActivated(true);
        this.owner.searchView.setSelected(true);
        this.owner.searchView.requestFocus();
        // Returning true tells SearchView the close was handled, so it does not run its own close
        // behavior.
        return true;
    }
}
