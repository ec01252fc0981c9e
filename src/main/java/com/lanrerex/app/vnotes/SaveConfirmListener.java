package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SaveConfirmListener implements DialogInterface.OnClickListener {
	
	/**
	 * Context
	 */
	final CM_VnoteSaved host;
	
	/**
	 * Constructor
	 * @param host CM_VnoteSaved
	 */
	SaveConfirmListener(CM_VnoteSaved host) {
		this.host = host;
	}

	/**
	 * Function used to delete any saved messages and finish the request
	 */
    public final void onClick(DialogInterface dialog, int which) {
		// Resets the selection, deletes the selected message from directoryId, then reports the
		// request finished.
		host.stopPlayback();
        // delete messages
        VnoteUtils.deleteVnoteForDir(host.getApplicationContext(),
			host.selectedMessageId, host.mDirId);
        // finish request
        host.onRequestFinished();
    }
}
