/*
 * For any button, this listener calls the host's onMoveFinished and then shows the moved-to-inbox
 * toast.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ResetDialogListener implements DialogInterface.OnClickListener {

	final CM_VnoteSaved host;
	
	ResetDialogListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        host.onMoveFinished();

        host.showMovedToInboxToast();
    }
}
