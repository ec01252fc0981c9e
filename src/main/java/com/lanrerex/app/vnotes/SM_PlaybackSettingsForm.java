/*
 * A preference screen for transcription playback: the font used for transcriptions and whether
 * they are shown. Each summary is kept up to date as the user changes it. The font summary is
 * found by looking up the stored value in two parallel resource arrays. The show-transcriptions
 * summary is refreshed both when the checkbox changes and when the cached subscription reports a
 * state change, and that listener is registered only between onStart and onStop.
 */
package com.lanrerex.app.vnotes;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lanrerex.integration.app.CM_PreferenceForm;
import com.lanrerex.integration.logging.Logger;

public class SM_PlaybackSettingsForm extends CM_PreferenceForm implements 
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, 
        ActivityEventListener {
    /**
     * Null if the XML has no "preference_show_transcriptions" entry. Every use checks it.
     */
    private CheckBoxPreference transcriptionPreference;
    private ListPreference fontPreference;

    /**
     * The entries and values arrays are treated as parallel, so entries[i] is the display name for
     * values[i]. For example, a value matching values[2] returns entries[2]. An empty string comes
     * back when the lengths differ or nothing matches, including when value is null.
     */
    private CharSequence getFontEntry(String value) {
        CharSequence[] entries = getResources().getTextArray(R.array.preference_transcription_font_entries);
        CharSequence[] values = getResources().getTextArray(R.array.preference_transcription_font_values);

        if (entries.length != values.length) {
            return "";
        }

        int count = values.length;

        for (int i = 0; i < count; i++) {
            if (values[i].equals(value))
                return entries[i];
        }
        return "";
    }

    private void updateFontSummary() {
        String fontName;
        fontName = (String) getFontEntry(getPreferenceScreen().getSharedPreferences()
                .getString("preference_transcription_font", null));
        // An empty lookup result leaves the summary as it is, rather than blanking it.
        if (TextUtils.isEmpty(fontName) || fontName == null)
            return;
        fontPreference.setSummary(fontName);
    }

    private void updateTranscriptionSummary(boolean checked) {
        if (transcriptionPreference != null) {
            transcriptionPreference
                    .setSummary(checked ? getString(R.string.preference_summary_on_displayed_transcriptions)
                            : getString(R.string.preference_summary_off_displayed_transcriptions));
        }
    }

    @Override
    public final void onReset() {
        // Do nothing.
    }

    @Override
    public final void onStateChanged(int state){
        Logger.logDebug(6, "onSubscriptionStateChanged " + state);
        // The summary is recomputed from VnoteManager rather than from the checkbox, so a
        // subscription change can update it.
        updateTranscriptionSummary(VnoteManager.shouldShowTranscriptions(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 14 and above, the action bar's up arrow is shown. onOptionsItemSelected turns it
        // into a back press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        addPreferencesFromResource(R.xml.vtt_playback_preferences);

        fontPreference = (ListPreference) findPreference("preference_transcription_font");
        if (fontPreference != null) {
            fontPreference.setOnPreferenceChangeListener(this);
            updateFontSummary();
        }

        transcriptionPreference = (CheckBoxPreference) findPreference("preference_show_transcriptions");
        if (transcriptionPreference != null) {
            transcriptionPreference.setOnPreferenceChangeListener(this);
            updateTranscriptionSummary(VnoteManager.shouldShowTranscriptions(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String key = preference.getKey();
        // Returning true accepts the new value and returning false rejects it. A font change is
        // rejected if the font preference was not found, and changes to keys this screen does not
        // know are also rejected.
        if (key.equals("preference_transcription_font")) {
            if (fontPreference == null)
                return false;
            // The summary comes from newValue rather than stored preferences, because the change
            // has not been saved yet at this point.
            fontPreference.setSummary(getFontEntry((String) newValue));
        } else if (key.equals("preference_show_transcriptions")) {
            updateTranscriptionSummary((Boolean) newValue);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == fontPreference) {
            updateFontSummary();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription listener lives from onStart to onStop, so onStateChanged runs only
        // while the screen is visible.
        VnoteManager.getCachedVttSubscription().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VnoteManager.getCachedVttSubscription().removeListener(this);
    }
}
