/*
 * Button listener whose click only calls the host class's static noOp, ignoring the dialog, the
 * button and the host.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ResetSelectionListener implements DialogInterface.OnClickListener {

	final CM_VnoteSaved host;
	
	ResetSelectionListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		CM_VnoteSaved.noOp();
    }
}
