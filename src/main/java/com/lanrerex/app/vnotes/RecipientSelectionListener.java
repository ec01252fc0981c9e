/*
 * Dialog confirm handler that joins the values of every checked item in the dialog's list into a
 * comma-terminated string. It stores the string in the form's extrasRecipients, asks the form to
 * update, then dismisses the dialog.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class RecipientSelectionListener implements android.content.DialogInterface.OnClickListener
{

    RecipientSelectionListener(CM_VnoteRecordForm vnoterecordform)
    {
        super();
        form = vnoterecordform;
    }

    final CM_VnoteRecordForm form;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AlertDialog alertdialog = (AlertDialog)dialoginterface;
        if(alertdialog.getListView() != null)
        {
        	SparseBooleanArray sparsebooleanarray = alertdialog.getListView().getCheckedItemPositions();
            String s = "";
            int j = alertdialog.getListView().getAdapter().getCount();
            // Each checked entry appends its value plus a comma, so picking a and b gives "a,b,".
            // With nothing checked, the result is the empty string.
            for(int l = 0; l < j; l++)
            {
                if(sparsebooleanarray.get(l))
                {
                	FieldHolder noteinfo = (FieldHolder)alertdialog.getListView().getAdapter().getItem(l);
                    s = (new StringBuilder(String.valueOf(s))).append(noteinfo.value).append(",").toString();
                }
            }

            if(s != null)
                form.extrasRecipients = s;
            form.updateMoreContacts();
            // Dismissal and the form update happen only when the dialog has a list view.
            dialoginterface.dismiss();
        }
    }
}
