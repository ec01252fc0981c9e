/*
 * On click, refreshes the line state only when the selected item is in the current directory and
 * that directory id is 3. onRequestFinished is called in either case.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsDeleteListener
    implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface d, int i)
    {
    	// isVnoteInDir is evaluated first, so it runs even when mDirId is not 3.
    	if(VnoteUtils.isVnoteInDir(activity.getApplicationContext(), activity.selectedItemId, activity.mDirId) && activity.mDirId==3){
    		VnoteUtils.refreshLineState();
    	}
        activity.onRequestFinished();
    }

    SearchResultsDeleteListener(CM_VnoteSearchResultsActivity cm_vnotesearchresultsactivity)
    {
        activity = cm_vnotesearchresultsactivity;
    }

    CM_VnoteSearchResultsActivity activity;
}
