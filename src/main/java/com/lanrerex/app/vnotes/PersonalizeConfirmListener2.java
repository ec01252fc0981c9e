package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.lanrerex.app.customui.CheckBoxDialog;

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
        // Works only on a CheckBoxDialog; any other dialog throws ClassCastException. An unchecked
        // box leaves the personalize prompt on, so confirming alone does not suppress it.
        CheckBoxDialog boxDialog = (CheckBoxDialog) dialog;
        // use result
        if (boxDialog.isChecked()) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(inbox.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("preference_vnotes_show_personalize", false);
            editor.commit();
        }
    }
}
