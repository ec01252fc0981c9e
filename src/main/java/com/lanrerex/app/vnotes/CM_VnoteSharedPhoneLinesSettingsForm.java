/*
 * Shows the shared phone lines settings loaded from XML. The friendly-names entry is disabled when
 * there are no lines. Tapping the inbox-filter entry opens a single-choice dialog of lines, whose
 * checked row comes from the stored preference_inbox_filter value mapped through
 * VnoteUtils.toFilterPosition. The listener classes each receive this form to handle selection,
 * saving, dismissal and cancelling, with checkedPosition as state shared with them.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.lanrerex.integration.app.CM_PreferenceForm;

public class CM_VnoteSharedPhoneLinesSettingsForm extends CM_PreferenceForm implements
        Preference.OnPreferenceClickListener {

    private PreferenceScreen friendlyNamesScreen;

    private PreferenceScreen inboxFilterScreen;
    int checkedPosition;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Reset to -1 on each create, meaning no line has been chosen yet.
        checkedPosition = -1;
        addPreferencesFromResource(R.xml.vnotes_preferences_shared_lines_settings);

        // FRIENDLY_NAME_SCREEN
        friendlyNamesScreen = (PreferenceScreen) findPreference("preference_friendly_names");
        if (friendlyNamesScreen != null) {
            // A line count of zero or less disables the entry, but its click listener is still
            // attached; onPreferenceClick returns false for it, so default handling applies.
            if (VnoteUtils.getLineCount() <= 0) {
                friendlyNamesScreen.setEnabled(false);
            }

            friendlyNamesScreen.setOnPreferenceClickListener(this);
        }

        // INBOX_FILTER_SCREEN
        inboxFilterScreen = (PreferenceScreen) findPreference("preference_inbox_filter");
        if (inboxFilterScreen != null) {
            inboxFilterScreen.setOnPreferenceClickListener(this);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // Only dialog 1 exists here; every other id returns null.
        case 1:
            SharedPreferences defaulsettings = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            // 99999 is read when nothing is stored, and the value always passes through
            // VnoteUtils.toFilterPosition before use.
            int filterIndex = defaulsettings.getInt("preference_inbox_filter",
                    99999);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_inbox_filter_lock)
                    .setSingleChoiceItems(VnoteUtils.getLineChoices(), VnoteUtils.toFilterPosition(filterIndex),
                            new LineFilterSelectListener(this))
                    .setPositiveButton(R.string.dialog_button_ok, new LineFilterSaveListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel, new LineFilterDismissListener(this))
                    .setOnCancelListener(new LineFilterCancelListener(this))
                    .create();
        }
        return null;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = true;

        // Only the inbox-filter entry is handled here; other preferences fall back to the default
        // handling.
        if (preference == inboxFilterScreen) {
            showDialog(1);
        } else {
            handled = false;
        }

        return handled;
    }
}
