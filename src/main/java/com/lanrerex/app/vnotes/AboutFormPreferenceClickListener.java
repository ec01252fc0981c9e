package com.lanrerex.app.vnotes;

import android.preference.Preference;

final class AboutFormPreferenceClickListener implements android.preference.Preference.OnPreferenceClickListener
{
	final CM_VnoteAboutForm form;
	
	AboutFormPreferenceClickListener(CM_VnoteAboutForm form) {
		this.form = form;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		// Returning false leaves the click unconsumed, so the preference's default handling still
		// runs.
		CM_VnoteAboutForm.showLicenseDialog(form);
		return false;
	}
	
}
