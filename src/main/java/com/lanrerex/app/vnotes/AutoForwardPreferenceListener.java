/*
 * Keeps the auto-forward, audio and text preferences of the settings form consistent when one of
 * them changes, then stores the combined archive mode through VnoteManager.setArchiveMode. It
 * starts from the current checked states, swaps in the new value of the changed preference, and
 * applies defaults or clears both content types when auto-forward itself flips.
 */
package com.lanrerex.app.vnotes;

import android.preference.Preference;

import com.lanrerex.util.FeatureFlags;

final class AutoForwardPreferenceListener implements android.preference.Preference.OnPreferenceChangeListener {
    final CM_VnoteAutoForwardSettingsForm activity;

    AutoForwardPreferenceListener(CM_VnoteAutoForwardSettingsForm form) {
        activity = form;
    }

    public final boolean onPreferenceChange(Preference pref, Object newState) {
        if(pref == activity.autoForwardPref || pref == activity.audioPref || pref == activity.textPref)
        {
            // Android calls this before the preference stores newState, so these are the old
            // states; the changed preference's value is taken from newState below.
            boolean autoForwardEnabled = activity.autoForwardPref.isChecked();
            boolean audioEnabled = activity.audioPref.isChecked();
            boolean textEnabled  = activity.textPref.isChecked();
            if(pref == activity.autoForwardPref)
            {
                autoForwardEnabled = ((Boolean)newState).booleanValue();
                // Turning auto-forward on with no content type selected picks a default: audio and
                // text in trial or value state, otherwise audio alone.
                if(autoForwardEnabled && !audioEnabled && !textEnabled)
                {
                    if(!DeviceCapabilities.isTrialOrValueState()) {
                        FeatureFlags.getInstance();
                        if(FeatureFlags.isFeatureEnabled(2)) {
                            audioEnabled = true;
                            textEnabled = false;
                        } else {
                            audioEnabled = true;
                        }
                    } else {
                        audioEnabled = true;
                        textEnabled = true;
                    }
                }
                else if(!autoForwardEnabled)
                {
                    // Turning auto-forward off also unchecks both content preferences on screen,
                    // so the stored mode and the UI agree.
                    activity.audioPref.setChecked(false);
                    activity.textPref.setChecked(false);
                    audioEnabled = false;
                    textEnabled = false;
                }
            } else
            if(pref == activity.audioPref)
                audioEnabled = ((Boolean)newState).booleanValue();
            else
            if(pref == activity.textPref)
                textEnabled = ((Boolean)newState).booleanValue();
            int RecipientFlags = VnoteUtils.buildArchiveMode(autoForwardEnabled, audioEnabled, textEnabled);
            VnoteManager.setArchiveMode(RecipientFlags);
        }
        return true;
    }
}
