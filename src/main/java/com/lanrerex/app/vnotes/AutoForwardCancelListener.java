/*
 * Finishes the auto-forward settings form when its dialog is cancelled while the auto-forward
 * preference is still unchecked; otherwise the form stays open.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class AutoForwardCancelListener implements DialogInterface.OnCancelListener 
{
	final CM_VnoteAutoForwardSettingsForm form;
	
	AutoForwardCancelListener(CM_VnoteAutoForwardSettingsForm form)
	{
		this.form = form;
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		if (!form.autoForwardPref.isChecked())
		{
			form.finish();
		}
	}
}
