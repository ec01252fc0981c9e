/*
 * On click, empties the deleted folder, calls isVnoteInDir for the selected item and the current
 * directory, refreshes the visible items, and then tells the activity the request has finished.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsClearListener
    implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface d, int i)
    {
        VnoteUtils.emptyDeletedFolder(activity.getApplicationContext());
        VnoteUtils.isVnoteInDir(activity.getApplicationContext(), activity.selectedItemId, activity.mDirId);
        activity.refreshVisibleItems();
        activity.onRequestFinished();
    }

    SearchResultsClearListener(CM_VnoteSearchResultsActivity cm_vnotesearchresultsactivity)
    {
        activity = cm_vnotesearchresultsactivity;
    }

    CM_VnoteSearchResultsActivity activity;
}
