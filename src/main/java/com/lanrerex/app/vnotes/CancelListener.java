/*
 * Whichever button was clicked, this dialog button listener just calls the host's
 * onDeleteFinished.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

	final CM_VnoteSaved host;
	
	CancelListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        host.onDeleteFinished();
    }
}
