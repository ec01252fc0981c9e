/*
 * On any button click, shows dialog 203. The DialogQueueManager queues it with high priority when
 * one exists; otherwise the Activity shows it directly, whatever button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowDialog203Listener implements DialogInterface.OnClickListener {

	final VnoteDialogManager screen;
	final DialogQueueManager controller;
	final Activity activity;

	ShowDialog203Listener(VnoteDialogManager vnotedialogmanager,
			DialogQueueManager dialogqueuemanager, Activity activity) {
		super();
		screen = vnotedialogmanager;
		controller = dialogqueuemanager;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		if (controller != null)
			controller.showDialogWithPriority(203,
					DialogQueueManager.highPriority);
		else
			activity.showDialog(203);
	}
}
