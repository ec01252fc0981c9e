/*
 * Dialog button handler that reads the stored inbox filter from default shared preferences and
 * checks that row in the dialog's list. It then removes dialog 1, so the dialog is rebuilt when
 * next shown.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class SharedLinesInboxFilterClickListener implements android.content.DialogInterface.OnClickListener
{
    final CM_VnoteSharedPhoneLinesSettingsForm sharedLinesForm;
    
    SharedLinesInboxFilterClickListener(CM_VnoteSharedPhoneLinesSettingsForm form)
    {
        sharedLinesForm = form;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        SharedPreferences prefs = 
                PreferenceManager.getDefaultSharedPreferences(sharedLinesForm.getApplicationContext());
        // The default applies when no filter has been saved under this key by
        // SharedLinesSaveFilterClickListener.
        int j = prefs.getInt("preference_inbox_filter", 99999);
        // The cast requires the dialog to be an AlertDialog that has a list.
        AlertDialog alertdialog = (AlertDialog)dialoginterface;
        android.widget.ListView listview = alertdialog.getListView();
        listview.setItemChecked(j, true);
        sharedLinesForm.removeDialog(1);
    }
}
