package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class SaveNameClickListener implements DialogInterface.OnClickListener {
	SaveNameClickListener(VnoteDialogManager owner, DialogQueueManager listener, Activity activity) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.activity = activity;
	}
	
	/**
	 * A non-empty email sets archive mode and the forward address. Dialog 154 is shown either way,
	 * so an empty field only skips saving.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		String email = this.owner.emailEdit.getEditableText().toString();
		if(!email.isEmpty()) {
			VnoteManager.setArchiveMode(VnoteUtils.getRecipientFlags(true, true, true));
			VnoteManager.setArchiveEmail(email);
		}
		
		if(this.listener != null) {
			this.listener.showDialogWithPriority(154, DialogQueueManager.highPriority);
		}
		else {
			this.activity.showDialog(154);
		}
	}

	final VnoteDialogManager owner;

	final DialogQueueManager listener;

	final Activity activity;
}
