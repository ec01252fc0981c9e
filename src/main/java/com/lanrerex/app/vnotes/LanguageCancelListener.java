/*
 * Handles leaving the locale list dialog, either by cancelling it or through its cancel button,
 * which forwards here. When the dialog was not opened from settings, the checked item becomes the
 * main locale and the trial subscription flow starts; when it was opened from settings, nothing is
 * applied. Either way the from-settings flag is reset and committed, and dialog 156 is removed.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class LanguageCancelListener
    implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;
    final SharedPreferences preferences;
    final Activity activity;
    final DialogQueueManager controller;
    final android.content.SharedPreferences.Editor editor;

    LanguageCancelListener(VnoteDialogManager vnotedialogmanager, SharedPreferences sharedpreferences, Activity activity, DialogQueueManager dialogqueuemanager, android.content.SharedPreferences.Editor editor1)
    {
        super();
        screen = vnotedialogmanager;
        preferences = sharedpreferences;
        this.activity = activity;
        controller = dialogqueuemanager;
        editor = editor1;
    }

    /** The dialog's cancel button does what backing out of it does. */
    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        onCancel(dialogInterface);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        AlertDialog alertDialog = (AlertDialog)dialogInterface;
        if(preferences.getBoolean("preference_lang_call_from_setting_screen", false))
        {
            if(alertDialog != null && alertDialog.getListView() != null)
            {
            }
        } else
        {
            // The item checked at cancel time is used. For example, if the second row is checked,
            // position 1 is read and its string becomes the main locale.
            int i = alertDialog.getListView().getCheckedItemPosition();
            String s = (String)alertDialog.getListView().getItemAtPosition(i);
            VnoteManager.getInstance().setMainLocale(s);
            screen.startTrialSubscription(activity, controller);
        }
        // The flag is cleared on every exit, so it reads false next time unless something sets it
        // again.
        editor.putBoolean("preference_lang_call_from_setting_screen", false);
        editor.commit();
        activity.removeDialog(156);
        return;
    }
}
