/*
 * Overrides the search view's close action. Returning true stops the default close, and the query
 * is cleared without being submitted and the view refocused, so search stays open.
 */
package com.lanrerex.app.vnotes;

import android.widget.SearchView;

final class SearchCloseListener
    implements android.widget.SearchView.OnCloseListener
{

    public boolean onClose()
    {
        searchView.setQuery("", false);
        searchView.setActivated(true);
        searchView.setSelected(true);
        searchView.requestFocus();
        return true;
    }

    SearchCloseListener(CM_VnoteSearchResultsActivity activity1, SearchView searchview)
    {
        activity = activity1;
        searchView = searchview;
    }

    CM_VnoteSearchResultsActivity activity;
    SearchView searchView;
}
