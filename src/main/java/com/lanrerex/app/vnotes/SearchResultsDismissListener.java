/*
 * On click, calls isVnoteInDir for the selected item in the current directory, refreshes the
 * visible list items, and then signals the activity that the request is finished.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsDismissListener
    implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface d, int i)
    {
        VnoteUtils.isVnoteInDir(activity.getApplicationContext(), activity.selectedItemId, activity.mDirId);
        activity.refreshVisibleItems();
        activity.onRequestFinished();
    }

    SearchResultsDismissListener(CM_VnoteSearchResultsActivity cm_vnotesearchresultsactivity)
    {
        activity = cm_vnotesearchresultsactivity;
    }

    CM_VnoteSearchResultsActivity activity;
}
