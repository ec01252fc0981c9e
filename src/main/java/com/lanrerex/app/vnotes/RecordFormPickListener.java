package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class RecordFormPickListener implements android.content.DialogInterface.OnClickListener
{

    RecordFormPickListener(CM_VnoteRecordForm vnoterecordform)
    {
        super();
        form = vnoterecordform;
    }

    final CM_VnoteRecordForm form;

    /**
     * Maps the tapped position to its ResolveEntry through the list adapter; nothing happens
     * without a list view.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AlertDialog alertdialog = (AlertDialog)dialoginterface;
        if(alertdialog.getListView() != null)
        {
            ResolveEntry sharetarget = (ResolveEntry)alertdialog.getListView().getAdapter().getItem(i);
            form.shareVia(sharetarget);
        }
    }
}
