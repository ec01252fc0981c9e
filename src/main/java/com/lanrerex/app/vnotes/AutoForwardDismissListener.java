/*
 * Dialog button handler that finishes the auto-forward settings form if the auto-forward
 * preference is left unchecked, matching what the cancel listener does.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class AutoForwardDismissListener implements DialogInterface.OnClickListener 
{
	final CM_VnoteAutoForwardSettingsForm form;
	
	AutoForwardDismissListener(CM_VnoteAutoForwardSettingsForm form)
	{
		this.form = form;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (!form.autoForwardPref.isChecked())
		{
			form.finish();
		}
	}
}
