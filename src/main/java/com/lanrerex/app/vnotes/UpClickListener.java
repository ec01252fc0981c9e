/*
 * Finishes the notification settings form on any click of the view this listener is set on.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class UpClickListener implements View.OnClickListener {
	
	final CM_VnoteNotificationSettingsForm form;
	
	UpClickListener(final CM_VnoteNotificationSettingsForm owner) {
		form = owner;
	}

	@Override
	public final void onClick(View v) {
		form.finish();
	}
}
