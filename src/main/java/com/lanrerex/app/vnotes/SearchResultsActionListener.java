/*
 * Any click on the dialog opens the auto-forward settings through VnoteUtils, passing the search
 * results activity, whichever button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SearchResultsActionListener
    implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface d, int i)
    {
        VnoteUtils.startAutoForwardSettings(activity);
    }

    SearchResultsActionListener(CM_VnoteSearchResultsActivity cm_vnotesearchresultsactivity)
    {
        activity = cm_vnotesearchresultsactivity;
    }

    CM_VnoteSearchResultsActivity activity;
}
