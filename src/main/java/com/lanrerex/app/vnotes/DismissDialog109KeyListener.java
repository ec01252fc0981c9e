package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissDialog109KeyListener  implements
		android.content.DialogInterface.OnKeyListener {
	final Activity activity;
	final SubscriptionDialogs owner;


	public final boolean onKey(DialogInterface dialoginterface, int i,
			KeyEvent keyevent) {
		boolean flag =true ;
		// The dialog closes on the back key's release;
		// all other keys are left to default handling.
		if (i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
		
			activity.removeDialog(SubscriptionDialogs.DIALOG_SUBSCRIBING_GENERIC_TRIAL_ACTIVE_CONFIRM);
		
		else
			flag=false;
		return flag;
	}
	DismissDialog109KeyListener(SubscriptionDialogs subscriptiondialogs ,Activity activity1 ) {
		owner = subscriptiondialogs;
		activity = activity1;
	}
}
