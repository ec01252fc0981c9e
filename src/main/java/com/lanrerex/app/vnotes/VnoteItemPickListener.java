package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;

//Dialog handler for activity selection
final class VnoteItemPickListener implements DialogInterface.OnClickListener {
	/**
	 * Main context that is corresponsible to handle methods
	 * for callback implementation
	 */
	final CM_VnoteRecordForm host;

	/**
	 * Default constructor
	 * @param host
	 */
	VnoteItemPickListener(CM_VnoteRecordForm host) {
		this.host = host;
	}

	/**
	 * Callback function for handling each item selection 
	 * in dialog window
	 * @param dialogInterface dialog window interface
	 * @param which index of the selected item
	 */
	public final void onClick(DialogInterface dialogInterface, int which) {
		AlertDialog dialog = (AlertDialog) dialogInterface;

		// Without a list view there is no item to resolve, and the click does nothing.
		if (dialog.getListView() != null) {
			// The adapter must hold ResolvedApp items, and which indexes that adapter directly.
			ResolveEntry info = (ResolveEntry) dialog.getListView()
					.getAdapter().getItem(which);

			host.shareVia(info);
		}
	}
}
