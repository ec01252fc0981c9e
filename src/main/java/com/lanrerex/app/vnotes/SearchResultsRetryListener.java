/*
 * Whichever button is clicked, calls isVnoteInDir for the selected item and the current directory,
 * redraws the visible items, and ends the request on the activity.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsRetryListener
    implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface d, int w)
    {
        VnoteUtils.isVnoteInDir(activity.getApplicationContext(), activity.selectedItemId, activity.mDirId);
        activity.refreshVisibleItems();
        activity.onRequestFinished();
    }

    SearchResultsRetryListener(CM_VnoteSearchResultsActivity cm_vnotesearchresultsactivity)
    {
        activity = cm_vnotesearchresultsactivity;
    }

    CM_VnoteSearchResultsActivity activity;
}
