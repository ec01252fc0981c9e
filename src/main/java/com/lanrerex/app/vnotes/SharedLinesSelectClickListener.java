/*
 * List click handler that copies the list's checked position into the form's checkedPosition,
 * which SharedLinesSaveFilterClickListener later maps to a line index. It neither saves nor closes
 * the dialog.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class SharedLinesSelectClickListener implements android.content.DialogInterface.OnClickListener
{
    final CM_VnoteSharedPhoneLinesSettingsForm sharedLinesForm;
    
    SharedLinesSelectClickListener(CM_VnoteSharedPhoneLinesSettingsForm form)
    {
        sharedLinesForm = form;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AlertDialog alertdialog = (AlertDialog) dialoginterface;
        ListView listview = alertdialog.getListView();
        sharedLinesForm.checkedPosition = listview.getCheckedItemPosition();
    }
}
