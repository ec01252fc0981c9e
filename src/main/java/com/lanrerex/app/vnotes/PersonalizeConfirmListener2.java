package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.lanrerex.app.customui.CustomAlertDialog;

/**
 * confirm button click listener for personalize dialog
 */
final class PersonalizeConfirmListener2 implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            your application inbox
     */
    PersonalizeConfirmListener2(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * confirm press. if the checkbox is checked, stop showing the personalize prompt.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Works only on a CustomAlertDialog; any other dialog throws ClassCastException. An unchecked
        // box leaves the personalize prompt on, so confirming alone does not suppress it.
        CustomAlertDialog boxDialog = (CustomAlertDialog) dialog;
        // use result
        if (boxDialog.isCheckboxChecked()) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(inbox.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("preference_vnotes_show_personalize", false);
            editor.commit();
        }
    }
}
