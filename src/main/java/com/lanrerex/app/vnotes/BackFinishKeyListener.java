package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackFinishKeyListener implements DialogInterface.OnKeyListener {
	
	/**
	 * Context
	 */
	final CM_VnoteSaved host;
	
	/**
	 * Constructor
	 */
	BackFinishKeyListener(CM_VnoteSaved host) {
		this.host = host;
	}

	/**
	 * Function for handling hard key events.
	 * On click on 'backbutton' will finish the activity
	 */
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back finishes the host on both down and up events, and the key still passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            host.finish();
        }

        /* key is never consumed */
        return false;
    }
}
