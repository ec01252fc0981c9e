/*
 * Handles the confirm click on the manage-subscriptions list. It reads the checked item's title
 * and logs it. It then opens the unsubscribe-free-trial dialog when the title equals expectedName,
 * or the single-plan subscribe dialog otherwise, and removes the list dialog in both cases.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrerex.app.customui.ChoiceItem;
import com.lanrerex.integration.diagnostics.DebugLog;

final class SubscribeConfirmClickListener  implements
		DialogInterface.OnClickListener {
	final Activity activity;
	final String expectedName;
	final SubscriptionDialogs owner;

	public final void onClick(DialogInterface dialoginterface, int i) {
		String s = null;
		AlertDialog alertdialog = (AlertDialog) dialoginterface;
		// With no list view, the click does nothing: no dialog is opened and the list dialog is
		// not removed.
		if (alertdialog.getListView() != null) {
			// With no checked item the position is -1, and the cast and getTitle rely on the
			// adapter handling that position.
			int j = alertdialog.getListView().getCheckedItemPosition();
			 s = ((ChoiceItem) alertdialog
					.getListView().getItemAtPosition(j))
					.getTitle();
			boolean flag ;
			// An empty title always takes the subscribe branch. Example: expectedName "Trial" with
			// "Trial" checked opens the unsubscribe dialog; any other title opens the single-plan
			// dialog.
			if(!TextUtils.isEmpty(s) && s.equals(expectedName))
				flag = true;
			else 
				flag=false; 
			DebugLog.logInfo(6, "Subscribing  to " + s);
			// Both branches show the next dialog before removing the list dialog, so the list
			// dialog is rebuilt fresh if it is opened again.
			if (flag) {
				activity.showDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_FREE_TRIAL);
				activity.removeDialog(SubscriptionDialogs.DIALOG_MANAGE_SUBSCRIPTIONS);
			} else {
				activity.showDialog(SubscriptionDialogs.DIALOG_SUBSCRIBE_SINGLE_PLAN);
				activity.removeDialog(SubscriptionDialogs.DIALOG_MANAGE_SUBSCRIPTIONS);
			}
		}
	}

	SubscribeConfirmClickListener(SubscriptionDialogs subscriptiondialogs, String s, Activity activity1 )
	{
		owner = subscriptiondialogs;
		expectedName = s;
		activity = activity1;
	}
}
