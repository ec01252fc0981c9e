package com.lanrerex.app.vnotes;

import android.view.KeyEvent;
import android.widget.TextView;

//Mainly used for listening the enter on virtual keyboard and for listening to the
// "enter" key click on hard keyboard keys.
final class VnoteEnterEditorListener implements TextView.OnEditorActionListener {
	/**
	 * Main context, needed to call the methods and access
	 * controls only in onEditorAction
	 */
	final CM_VnoteRecordForm host;

	/**
	 * Defualt constructor
	 * @param host
	 */
	VnoteEnterEditorListener(CM_VnoteRecordForm host) {
		this.host = host;
	}
	
	public final boolean onEditorAction(TextView view, int actionId,
			KeyEvent event) {
		// Fires on the action id, or on the hardware enter key only when it is released, so one
		// key press calls onNumEntered once.
		if (actionId == KeyEvent.KEYCODE_ENTER || (event != null
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
						.getAction() == KeyEvent.ACTION_UP))
			host.addTypedRecipient();

		// Always consumes the action, even when onNumEntered was not called.
		return true;
	}
}
