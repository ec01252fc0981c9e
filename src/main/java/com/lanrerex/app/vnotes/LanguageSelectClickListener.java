/*
 * Confirms a language list dialog: it takes the checked list entry as the new main locale, then
 * either continues into the trial subscription or, when the dialog was opened from the settings
 * screen, saves the encoded language instead. In both cases it clears the settings-screen flag and
 * removes dialog 156.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class LanguageSelectClickListener implements DialogInterface.OnClickListener {
	LanguageSelectClickListener(VnoteDialogManager owner, SharedPreferences preferences, Activity activity, DialogQueueManager listener, SharedPreferences.Editor editor) {
		super();
		this.owner = owner;
		this.preferences = preferences;
		this.activity = activity;
		this.listener = listener;
		this.editor = editor;
	}
	
	public final void onClick(DialogInterface dialog, int btn) {
		AlertDialog alertDialog = (AlertDialog)dialog;
		if(alertDialog != null && alertDialog.getListView() != null) {
			int checkedPosition = alertDialog.getListView().getCheckedItemPosition();
			// The list items must be locale strings; the cast fails for any other item type.
			String locale = ((String)alertDialog.getListView().getItemAtPosition(checkedPosition));
			VnoteManager.getInstance().setMainLocale(locale);
			// The flag decides the path: false continues to the trial, true only persists the
			// choice.
			if(!this.preferences.getBoolean("preference_lang_call_from_setting_screen", false)) {
				this.owner.startTrialSubscription(this.activity, this.listener);
			}
			else {
				VnoteManager.getInstance().saveLanguage(VnoteManager.getEncodedLanguage(locale));
			}
		}
		
		// This reset runs even when no list view was found, so the next showing defaults to the
		// trial path.
		this.editor.putBoolean("preference_lang_call_from_setting_screen", false);
		this.editor.commit();
		this.activity.removeDialog(156);
	}

	final VnoteDialogManager owner;

	final SharedPreferences preferences;

	final Activity activity;

	final DialogQueueManager listener;

	final SharedPreferences.Editor editor;
}
