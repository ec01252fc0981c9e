/*
 * Lets the user choose whether auto-forwarding is on, whether audio and transcribed text are
 * included, and which e-mail address receives them. refreshState loads the checkboxes from
 * VnoteManager's archive mode. syncDependentPrefs keeps autoforward off when no content is
 * selected and updates the e-mail preference text. saveArchiveSettings packs the three checkboxes
 * back into one mode and saves it together with the address. While the screen is started it is
 * registered as a VnoteManager listener, and event 129 reloads the state.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.integration.app.CM_PreferenceForm;
import com.lanrerex.util.FeatureFlags;

/**
 * The AutoForward's Email, Audio and Text settings Form.
 *  
 */
public class CM_VnoteAutoForwardSettingsForm extends CM_PreferenceForm implements
		Preference.OnPreferenceClickListener, MessageFilter {
	
	/**
	 * This address is the one shown and saved with the archive settings. Empty means none, which
	 * switches the titles and makes the dialog's OK button start disabled.
	 */
	String carbonCopyEmail = "";
	private Preference emailPref;
	CheckBoxPreference audioPref;
	CheckBoxPreference autoForwardPref;
	CheckBoxPreference textPref;
	/**
	 * A single change listener, created in onCreate, serves all four preferences.
	 */
	private Preference.OnPreferenceChangeListener changeListener;

    /**
     * Shows the e-mail dialog.
     */
    private void showEmailDialog() {
        int titleId = R.string.preference_autocopy_email_address_title;
        if (TextUtils.isEmpty(carbonCopyEmail)) {
            // If no email address exists then use this title
            titleId = R.string.preference_autocopy_email_address_title_2;
        }
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.vnotes_autocopy_email_dialog, (ViewGroup)findViewById(R.id.autoCopyView));
        EditText emailTextView =  (EditText)dialogView.findViewById(R.id.toEmailEdit);
        
        //show the dialog to the user
        AlertDialog dialog = new AlertDialog.Builder(CM_VnoteAutoForwardSettingsForm.this)
        .setTitle(titleId)
        .setView(dialogView)
        .setPositiveButton(this.getString(R.string.dialog_button_ok),
                new ForwardAddressClickListener(this, emailTextView))
        .setNegativeButton(this.getString(R.string.dialog_button_cancel),
                new FinishOkListener(this))
        .setOnCancelListener(new FinishCancelListener(this))
        .create();
        // The dialog is shown before its positive button is fetched, since AlertDialog buttons
        // exist only once the dialog has been created.
        dialog.show();
        if (!TextUtils.isEmpty(carbonCopyEmail)){
            emailTextView.setText(carbonCopyEmail);
        } else {
            // With no address, OK starts disabled, and the text watcher below is handed the
            // dialog.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
        emailTextView.addTextChangedListener(new EnableOnTextListener(this, dialog));
        //set cursor to end of email address if there are any characters in it.
        Editable t = emailTextView.getText();
        if (null != t) {
            emailTextView.setSelection(t.length());
        }  
     }

    /** Refresh the state of autoforward prefs */
	private void refreshState() {
		// Mode 3 checks both audio and text, 2 only audio and 1 only text. Any mode above 0 checks
		// autoforward, so 0 leaves autoforward and both content boxes unchecked.
		final int archiveMode = VnoteManager.getArchiveMode();
		boolean isAudioArchive = archiveMode == 3
				|| archiveMode == 2;
		boolean isTranscribeArchive = archiveMode == 3
				|| archiveMode == 1;
		autoForwardPref.setChecked(VnoteManager.getArchiveMode() > 0);
		audioPref.setChecked(isAudioArchive);
		// In trial or value state, the text box follows the mode. Otherwise it is forced off and
		// disabled only when feature flag 2 is on, and left untouched when that flag is off.
		if (DeviceCapabilities.isTrialOrValueState()) {
			textPref.setChecked(isTranscribeArchive);	
		} else {
		 if (FeatureFlags.getInstance().isFeatureEnabled(2)) {
			// Unchecks the transcribed text checkbox
			textPref.setChecked(false);
			// and disables it
			textPref.setEnabled(false);
		    }
		}
		// Syncing runs after the boxes are set so its checks see the loaded values.
		syncDependentPrefs();
	}

	/** Stores the archive settings shown by the form. */
	static void saveArchiveSettings(CM_VnoteAutoForwardSettingsForm form) {
		boolean autoForward = form.autoForwardPref.isChecked();
		boolean audio = form.audioPref.isChecked();
		boolean text = form.textPref.isChecked();
		// Autoforward, audio and text are packed into one archive mode; the null user name is
		// left unchanged.
		VnoteManager.saveAutoForwardPreferences(form.carbonCopyEmail, VnoteUtils.buildArchiveMode(autoForward, audio, text), null);
	}

	/** Unchecks autoforward when no content is selected and updates the email preference. */
	public final void syncDependentPrefs() {
		// In trial or value state, autoforward needs audio or text. Otherwise, with flag 2 on, it
		// needs audio.
		if (DeviceCapabilities.isTrialOrValueState()) {
			if (audioPref != null && textPref != null && autoForwardPref != null) {
				if (!audioPref.isChecked() && !textPref.isChecked()) {
					autoForwardPref.setChecked(false);
				}
			}
		} else {
		    
		if (FeatureFlags.getInstance().isFeatureEnabled(2)) {
			if (audioPref != null && textPref != null && autoForwardPref != null) {
				if (!audioPref.isChecked()) {
					autoForwardPref.setChecked(false);
				}

			}
		    }
		}

		// With an address set, the title is the set-address text and the summary is the address
		// itself. When the address is empty, the screen uses the alternate title and a fixed
		// summary.
		if (!TextUtils.isEmpty(carbonCopyEmail)) {
			emailPref.setTitle(R.string.preference_autocopy_email_address_title);
			emailPref.setSummary(carbonCopyEmail);
		} else {
			emailPref.setTitle(R.string.preference_autocopy_email_address_title_2);
			emailPref.setSummary(R.string.preference_autocopy_email_address_summary);
		}
	}

	@Override
	public final boolean accept(final int event, final long item1, final long item2, final Object data) {
		// Only event 129 acts, by reloading the checkboxes; false is returned for every event.
		switch (event) {
		case 129:
			refreshState();
			break;
		default:
			break;
		}
		return false;
	}

            @Override
	protected void onCreate(final Bundle savedInstanceState) {
    	VnoteUtils.applyTheme ((Context) this);
    	
		super.onCreate(savedInstanceState);
		// A saved state bundle is read first, and the launch intent's extras are used only when
		// there is none.
		Bundle extras = savedInstanceState;
		if (extras == null) {
			extras = getIntent().getExtras(); 
		}
        
		setContentView(R.layout.vnotes_settings);
		
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			findViewById(R.id.txtSettingsHeaderTitle).setVisibility(View.GONE);
        	
        	getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.custom_action_bar);
			((TextView)getActionBar().getCustomView().findViewById(R.id.customActionTitle)).setText(R.string.preference_carboncopy_title);
			getActionBar().getCustomView().findViewById(R.id.custom_up_button).setOnClickListener(new FinishClickListener(this));
			
		} else {
			((TextView)findViewById(R.id.txtSettingsHeaderTitle)).setText(R.string.preference_carboncopy_title);
		}
		
		// The listener must exist before the preferences are loaded and wired to it below.
		changeListener = new AutoForwardPreferenceListener(this);
		addPreferencesFromResource(R.xml.vnotes_preferences_autocopy_settings);

		// Each preference is looked up by key and cast directly, so the XML has to define all four
		// keys with these types.
		autoForwardPref = (CheckBoxPreference) findPreference("preference_autofwd");
		autoForwardPref.setOnPreferenceChangeListener(changeListener);
		autoForwardPref.setOnPreferenceClickListener(this);
		emailPref = findPreference("preference_autofwd_email_address");
		emailPref.setOnPreferenceChangeListener(changeListener);
		emailPref.setOnPreferenceClickListener(this);
		audioPref = (CheckBoxPreference) findPreference("preference_autofwd_audio");
		audioPref.setOnPreferenceChangeListener(changeListener);
		audioPref.setOnPreferenceClickListener(this);
		textPref = (CheckBoxPreference) findPreference("preference_autofwd_text");
		textPref.setOnPreferenceChangeListener(changeListener);
		textPref.setOnPreferenceClickListener(this);

		// The stored address is loaded before refreshState because syncDependentPrefs uses it for
		// the e-mail summary.
		carbonCopyEmail = VnoteManager.getArchiveEmail();

		refreshState();

		if (extras != null && extras.containsKey("carbon_copy_email_addr")) {
			// Extras override the stored address after refreshState, so the summary changes only
			// on the next sync; an absent key leaves the stored address in place.
			carbonCopyEmail = extras.getString("carbon_copy_email_addr");
		}
		
		// Show the Email dialog if we have no email address set
		if (TextUtils.isEmpty(VnoteManager.getArchiveEmail())) {
			// The stored address decides this, so an address given only in extras still opens the
			// dialog.
			showEmailDialog();
		}
	}

    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key still goes to super, but it is always reported handled.
		boolean handled = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			break;
		default:
			break;
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
	public boolean onPreferenceClick(final Preference preference) {
		// Only a click on the e-mail preference is reported as handled.
		boolean didHandle = false;
		if (preference == emailPref) {
			didHandle = true;
			showEmailDialog();
		}
		// The checkbox has already toggled when this listener runs, so isChecked gives its new
		// value.
		if (preference == autoForwardPref) {
			// don't allow an enabled autoforward with no content enabled (none checked)
			if (autoForwardPref.isChecked() && !audioPref.isChecked() && !textPref.isChecked()) {
				// Checking autoforward with no content selects audio, and text as well in trial or
				// value state. Elsewhere, with flag 2 on, text stays unchecked and disabled.
				audioPref.setChecked(true);
				if (DeviceCapabilities.isTrialOrValueState()) {
					textPref.setChecked(true);
				} else {
					FeatureFlags.getInstance();
					if (FeatureFlags.isFeatureEnabled(2)) {
						textPref.setEnabled(false);
						// Unchecks the transcribed text checkbox
						textPref.setChecked(false);
					}

				}
				return false;
			}
			// If there isn't an email address then show the dialog
			else if (TextUtils.isEmpty(carbonCopyEmail) && !autoForwardPref.isChecked()) {
				showEmailDialog();
				return false;
			}
		}
		if (preference == audioPref || preference == textPref) {
			// Toggling a content box can switch autoforward off, e.g. clearing audio in trial
			// state while text is off.
			syncDependentPrefs();
		}
		return didHandle;
	}

       @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The form is registered only while started, so accept receives events only between
		// onStart and onStop.
		VnoteManager.addListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		VnoteManager.removeListener(this);
	}
}
