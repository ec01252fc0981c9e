/*
 * On any button click, shows dialog 103. When a DialogQueueManager was given it queues 103 with
 * high priority; otherwise the Activity shows it directly. The clicked button index plays no part.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowDialog103Listener implements DialogInterface.OnClickListener {

	final VnoteDialogManager screen;
	final DialogQueueManager controller;
	final Activity activity;

	ShowDialog103Listener(VnoteDialogManager vnotedialogmanager,
			DialogQueueManager dialogqueuemanager, Activity activity) {
		super();
		screen = vnotedialogmanager;
		controller = dialogqueuemanager;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		if (controller != null)
			controller.showDialogWithPriority(103,
					DialogQueueManager.highPriority);
		else
			activity.showDialog(103);
	}
}
