/*
 * Button listener that removes dialog 26 from the host, whichever button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	final CM_VnoteSaved host;
	
	DismissDialogListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        host.removeDialog(26);
    }
}
