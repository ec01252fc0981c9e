/*
 * Handles the confirm button of the locale list dialog. When the dialog was not opened from
 * settings, the checked item's string becomes the main locale and the trial subscription flow
 * starts; when opened from settings, nothing is applied here. In both cases the from-settings flag
 * is reset and committed, and dialog 156 is removed.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class LanguageOkListener
    implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;
    final SharedPreferences preferences;
    final Activity activity;
    final DialogQueueManager controller;
    final android.content.SharedPreferences.Editor editor;

    LanguageOkListener(VnoteDialogManager vnotedialogmanager, SharedPreferences sharedpreferences, Activity activity, DialogQueueManager dialogqueuemanager, android.content.SharedPreferences.Editor editor1)
    {
        super();
        screen = vnotedialogmanager;
        preferences = sharedpreferences;
        this.activity = activity;
        controller = dialogqueuemanager;
        editor = editor1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        if(!preferences.getBoolean("preference_lang_call_from_setting_screen", false))
        {
            AlertDialog alertDialog = (AlertDialog)dialogInterface;
            // These null checks let a dialog without a list skip the locale step while still
            // reaching the flag reset and removal below.
            if(alertDialog != null && alertDialog.getListView() != null)
            {
                int j = alertDialog.getListView().getCheckedItemPosition();
                String s = (String)alertDialog.getListView().getItemAtPosition(j);
                VnoteManager.getInstance().setMainLocale(s);
                screen.startTrialSubscription(activity, controller);
            }
        }
        editor.putBoolean("preference_lang_call_from_setting_screen", false);
        // commit writes synchronously, so the reset flag is stored before the dialog is removed.
        editor.commit();
        activity.removeDialog(156);
        return;
    }
}
