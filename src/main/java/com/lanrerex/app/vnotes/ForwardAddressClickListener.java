package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanrerex.util.FeatureFlags;

final class ForwardAddressClickListener implements android.content.DialogInterface.OnClickListener {
    final CM_VnoteAutoForwardSettingsForm activity;
    final EditText input;

    ForwardAddressClickListener(CM_VnoteAutoForwardSettingsForm form, EditText e) {
        activity = form;
        input = e;
    }

    public final void onClick(DialogInterface dialog, int which) {
        String old = activity.carbonCopyEmail;
        // Confirming an address forces auto-forward on. Outside trial-or-value state with feature
        // 2, it checks audio and unchecks and disables text. In that state it checks both when
        // neither was set.
        activity.autoForwardPref.setChecked(true);
        if(!SubscriptionManager.isTrialOrValueState())
        {
            FeatureFlags.getInstance();
            if(FeatureFlags.isFeatureEnabled(2) && !activity.audioPref.isChecked())
            {
                activity.audioPref.setChecked(true);
                activity.textPref.setEnabled(false);
                activity.textPref.setChecked(false);
            }
        }
        else
        if(!activity.audioPref.isChecked() && !activity.textPref.isChecked())
        {
            activity.audioPref.setChecked(true);
            activity.textPref.setChecked(true);
        }
        activity.carbonCopyEmail = input.getEditableText().toString();
        // The form callback runs only when the address actually changed.
        if(!activity.carbonCopyEmail.equals(old))
            CM_VnoteAutoForwardSettingsForm.access$2400(activity);
        activity.syncDependentPrefs();
        dialog.dismiss();
    }

}
