package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ConfirmActionListener implements DialogInterface.OnClickListener {

	final CM_VnoteSaved host;

	ConfirmActionListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
    public final void onClick(DialogInterface dialog, int which) {
        // Any button starts the host's multi-delete; which is ignored.
        CM_VnoteSaved.startMultiDelete(host);
    }
}
