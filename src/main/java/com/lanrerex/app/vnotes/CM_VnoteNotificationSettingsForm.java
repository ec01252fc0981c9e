/*
 * Implements the vnote notification settings screen, loading one of two preference layouts
 * depending on Config. With vvm or vtt enabled, a NotificationPreference list offers a choice of
 * mode, and confirming its dialog runs onClick. Otherwise a voicemail checkbox is handled in
 * onPreferenceClick. Both paths store the mode through VnoteManager.setNotificationMode, and
 * choosing mode 1 also raises the new-vnote notification. The titles, values and descriptions
 * arrays are indexed in parallel.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerex.app.customui.NotificationPreference;
import com.lanrerex.build.Config;
import com.lanrerex.integration.app.CM_PreferenceForm;

import java.util.Vector;

public class CM_VnoteNotificationSettingsForm extends CM_PreferenceForm implements DialogInterface.OnClickListener,
        Preference.OnPreferenceClickListener {
    private CheckBoxPreference mVoicemailNotifyPref;
    private CheckBoxPreference mVibrationPref;
    private NotificationPreference mNotifyModePref;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; any other button leaves the settings unchanged.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                AlertDialog alertDialog = (AlertDialog) dialog;
                ListView listView = alertDialog.getListView();
                int selectedItem = listView.getCheckedItemPosition();
                CharSequence[] strings =
                        getResources().getTextArray(R.array.notification_preference_titles);
                // The checked position is mapped to its title, and the mode is taken from the
                // first title that equals it. For example, with unique titles, position 1 gives
                // values[1]. If no title matches, mode 2 is used.
                String selectedString = strings[selectedItem].toString();
                int[] values =
                        getResources().getIntArray(R.array.notification_preference_title_values);
                int mode = -1;
                for (int i = 0; i < strings.length; ++i) {
                    if (selectedString.equals(strings[i])) {
                        mode = values[i];
                        break;
                    }
                }
                if (mode == -1) {
                    mode = 2;
                }
                if (mode == 1) {
                    // move all pending vnotes to the new vnotes
                    Vector vnotes = VnoteManager.getUnreadVnotes();
                    Vector pendingVnotes = VnoteManager.getPendingVnotes();
                    // The count is captured first because each removal shrinks the vector. Always
                    // taking index 0 appends the pending vnotes in their original order; for
                    // example, 3 pending vnotes become the last 3 unread ones, and the pending
                    // list ends empty.
                    int count = pendingVnotes.size();
                    for (int i = 0; i < count; ++i) {
                        vnotes.add(pendingVnotes.get(0));
                        pendingVnotes.remove(0);
                    }
                    VnoteManager.getInstance();
                    VnoteManager.notifyNewVnotes(false, true, false);
                }
                // The mode is stored after any pending vnotes have been moved. The summary uses
                // the same checked position to pick its description.
                VnoteManager.setNotificationMode(this, mode);
                if (mNotifyModePref != null) {
                    mNotifyModePref.setSummary(getResources().getStringArray(
                            R.array.notification_preference_descriptions)[selectedItem]);
                }
            }
                break;

            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the views are built
        // with it.
        VnoteUtils.applyTheme((Context) this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vnotes_settings);
        // From Ice Cream Sandwich on, the in-layout header is hidden and the title and up button
        // move to a custom action bar; older versions set the header text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TextView titleTextView = (TextView) findViewById(R.id.txtSettingsHeaderTitle);
            titleTextView.setVisibility(View.GONE);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.custom_action_bar);
            TextView actionBarTitle = (TextView) getActionBar().getCustomView()
                    .findViewById(R.id.customActionTitle);
            actionBarTitle.setText(R.string.preference_notifications_title);
            getActionBar().getCustomView().findViewById(R.id.custom_up_button).setOnClickListener(new UpClickListener(this));
        } else {
            TextView titleTextView = (TextView) findViewById(R.id.txtSettingsHeaderTitle);
            titleTextView.setText(R.string.preference_notifications_title);
        }
        if (Config.vvmEnabled || Config.vttEnabled) {
            addPreferencesFromResource(R.xml.vnotes_preferences_notification_settings);
            mNotifyModePref = (NotificationPreference) findPreference(
                    "preference_vtt_notification_mode");
            if (mNotifyModePref != null) {
                // The stored mode is mapped back to the index of its first matching value in the
                // values array, and that index selects both the list entry and the summary.
                int mode = VnoteManager.getNotificationMode(this);
                int selectedItem = -1;
                int[] values =
                        getResources().getIntArray(R.array.notification_preference_title_values);
                for (int i = 0; i < values.length; ++i) {
                    if (values[i] == mode) {
                        selectedItem = i;
                        break;
                    }
                }
                mNotifyModePref.setOnPreferenceClickListener(this);
                mNotifyModePref.setSelectedIndex(selectedItem);
                mNotifyModePref.setConfirmListener(this);
                mNotifyModePref.setSummary(getResources().getStringArray(
                        R.array.notification_preference_descriptions)[selectedItem]);
            }
        } else {
            addPreferencesFromResource(R.xml.vnotes_preferences_notification_settings_vvm);
            mVoicemailNotifyPref = (CheckBoxPreference) findPreference(
                    "preference_voicemail_notify");
            if (mVoicemailNotifyPref != null) {
                mVoicemailNotifyPref.setOnPreferenceClickListener(this);
            }
        }

        // The vibration checkbox is looked up in whichever layout was loaded and wired only if
        // present.
        mVibrationPref = (CheckBoxPreference) findPreference("preference_vibration");
        if (mVibrationPref != null) {
            mVibrationPref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = true;
        // Only the voicemail checkbox is handled here. Checked stores mode 1 and raises the
        // new-vnote notification; unchecked stores mode 0 and cancels notification 1. Any other
        // preference returns false so its default handling runs.
        if (preference == mVoicemailNotifyPref) {
            boolean checked = mVoicemailNotifyPref.isChecked();
            VnoteManager.setNotificationMode(this,
                    checked ? 1 : 0);
            if (checked) {
                VnoteManager.getInstance();
                VnoteManager.notifyNewVnotes(false, true, false);
            } else {
                VnoteManager.getInstance();
                VnoteManager.cancelNotification(1);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
