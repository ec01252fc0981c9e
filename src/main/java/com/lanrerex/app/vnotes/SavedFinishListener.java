/*
 * Finishes the host activity on any button click, whichever button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SavedFinishListener implements DialogInterface.OnClickListener {

	/**
	 * Contexrt
	 */
	final CM_VnoteSaved host;
	
	SavedFinishListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        host.finish();
    }
}
