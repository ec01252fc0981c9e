package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.lanrerex.app.customui.CustomAlertDialog;

/**
 * cancel/back button click listener for personalize dialog
 */
final class PersonalizeCancelListener2 implements DialogInterface.OnCancelListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            your application activity
     */
    PersonalizeCancelListener2(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * cancel dialog. if user checked the box, write preferences
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // writeback userChoice
        CustomAlertDialog boxDialog = (CustomAlertDialog) dialog;
        // use result
        if (boxDialog.isCheckboxChecked()) {

            // Runs on back or cancel(), not on the confirm button. PersonalizeConfirmListener2
            // applies the same rule there: only a checked box turns the personalize prompt off.
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(inbox.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("preference_vnotes_show_personalize", false);
            editor.commit();
        }

    }

}
