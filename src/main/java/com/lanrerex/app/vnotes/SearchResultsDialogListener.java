/*
 * Any click on this dialog shows the search activity's managed dialog with id 6, leading from one
 * dialog into the next.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsDialogListener
    implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface d, int i)
    {
        activity.showDialog(6);
    }

    SearchResultsDialogListener(CM_VnoteSearchResultsActivity cm_vnotesearchresultsactivity)
    {
        activity = cm_vnotesearchresultsactivity;
    }

    CM_VnoteSearchResultsActivity activity;
}
