package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Any button opens dialog 4 on the host; the pressed index is ignored.
 */
final class VnoteShowDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Main context needed to show prompts on UI
	 */
	final CM_VnoteRecordForm host;

	/**
	 * Default constructor
	 * @param host
	 */
	VnoteShowDialogListener(CM_VnoteRecordForm host) {
		this.host = host;
	}

	/**
	 * Function for handling click event, 
	 * that will show another dialog.
	 * @param dialogInterface dialog interface
	 * @param which index that was selected
	 */
	public final void onClick(DialogInterface dialogInterface, int which) {
		host.showDialog(4);
	}
}
