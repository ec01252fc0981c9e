/*
 * Saves the auto-forward dialog by turning auto-forward on, making sure a forwarding option is
 * set, storing the typed address, refreshing the summaries and dismissing the dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.widget.EditText;

final class AutoForwardSaveListener implements DialogInterface.OnClickListener 
{
	final CM_VnoteAutoForwardSettingsForm form;
	final EditText text;
	
	AutoForwardSaveListener(CM_VnoteAutoForwardSettingsForm form, EditText text)
	{
		this.form = form;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The old address is kept so applyForwardAddress runs only when the typed text differs;
		// re-saving the same address skips it.
		String current = form.forwardAddress;

		form.autoForwardPreference.setChecked(true);
		// Both options are switched on only when neither is checked; if one already is, both keep
		// their state.
		if (!form.forwardSentPreference.isChecked() && !form.forwardSavedPreference.isChecked())
		{
			form.forwardSentPreference.setChecked(true);
			form.forwardSavedPreference.setChecked(true);
		}

		form.forwardAddress = text.getEditableText().toString();
		if (!form.forwardAddress.equals(current))
		{
			form.applyForwardAddress();
		}

		form.updateSummaries();
		dialog.dismiss();
	}
}
