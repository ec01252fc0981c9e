package com.lanrerex.app.vnotes;

import android.view.KeyEvent;
import android.view.View;

//Mainly used for listening the enter on virtual keyboard and for listening to the
// "enter" key click on hard keyboard keys.
final class VnoteEnterKeyListener implements View.OnKeyListener {
	/**
	 * Main context, needed to call the methods and access
	 * controls only in onKey
	 */
	final CM_VnoteRecordForm host;

	/**
	 * Defualt constructor
	 * @param host
	 */
	VnoteEnterKeyListener(CM_VnoteRecordForm host) {
		this.host = host;
	}

	/**
	 * Function for handling click events.
	 * @param view view clicked
	 * @param keyCode int code for click
	 * @param event KeyEvent Key event
	 */
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// If the event is a key-down event on the "enter" button
		if ((view == host.recipientEditor)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Only key-down on the recipient editor is handled, so each press calls onNumEntered
			// once.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_ENTER:
	            host.addTypedRecipient();

	            return true;
	        default:
	            break;
			}
		}

		// Other keys and views stay unconsumed, so normal typing still reaches the editor.
		return false;
	}
}
