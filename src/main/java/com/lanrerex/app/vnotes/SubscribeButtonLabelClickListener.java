/*
 * Runs on each item pick in a single-choice list dialog. It reads the checked item's title and
 * relabels the positive button: matchLabel when the title equals targetName, mismatchLabel
 * otherwise.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrerex.app.customui.ChoiceItem;

final class SubscribeButtonLabelClickListener  implements
		DialogInterface.OnClickListener {
	final String matchLabel;
	final String mismatchLabel;
	final String targetName;
	final SubscriptionDialogs owner;

	public final void onClick(DialogInterface dialoginterface, int i) {
		
		AlertDialog alertdialog = (AlertDialog) dialoginterface;
		// The positive button can be null before the dialog is shown.
		if (alertdialog.getListView() != null
				&& alertdialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
			
			int j = alertdialog.getListView().getCheckedItemPosition();
			String s = ((ChoiceItem) alertdialog
					.getListView().getItemAtPosition(j))
					.getTitle();
			boolean flag ;
			// An empty title never matches, even when targetName is also empty. Example: with
			// items "A" and "B" and targetName "B", picking "B" shows matchLabel and picking "A"
			// shows mismatchLabel.
			if(!TextUtils.isEmpty(s) && s.equals(targetName))
				flag = true;
			else 
				flag=false;
			alertdialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
					flag ? matchLabel : mismatchLabel);
		}
	}

	/**
	 * The three strings are taken in this order: target name, match label, mismatch label.
	 */
	SubscribeButtonLabelClickListener(SubscriptionDialogs subscriptiondialogs, String s,
			 String s1, String s2 )
	{
		owner = subscriptiondialogs;
		targetName = s;
		matchLabel = s1;
		mismatchLabel = s2;
	}
}
