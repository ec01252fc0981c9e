/*
 * On any button click, shows dialog 202. It is queued with high priority through the
 * DialogQueueManager when present, and shown directly on the Activity when the manager is null.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowDialog202Listener implements DialogInterface.OnClickListener {

	final VnoteDialogManager screen;
	final DialogQueueManager controller;
	final Activity activity;

	ShowDialog202Listener(VnoteDialogManager vnotedialogmanager,
			DialogQueueManager dialogqueuemanager, Activity activity) {
		super();
		screen = vnotedialogmanager;
		controller = dialogqueuemanager;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		if (controller != null)
			controller.showDialogWithPriority(202,
					DialogQueueManager.highPriority);
		else
			activity.showDialog(202);
	}
}
