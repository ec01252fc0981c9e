package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmDialogClickListener implements android.content.DialogInterface.OnClickListener
{
	final VnoteDialogManager manager;
	final DialogQueueManager callback;
	final int type;
	final Activity activity;
	
	ConfirmDialogClickListener(VnoteDialogManager manager, DialogQueueManager callback, int type, Activity activity) {
		this.manager = manager;
		this.callback = callback;
		this.type = type;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// The unsubscribe confirmation flag is cleared on any button before the dialog goes away.
		VnoteManager.setVttConfirmUnsub(0);
		// A queue manager, when given, owns the dialog; otherwise activity removes it, so activity
		// must then be non-null.
		if (callback != null)
			callback.removeDialog(type);
		else
			activity.removeDialog(type);
	}
	
}
