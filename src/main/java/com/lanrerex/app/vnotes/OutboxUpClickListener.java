/*
 * Finishes the outbox activity on any click of the view this listener is attached to.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class OutboxUpClickListener implements View.OnClickListener {
	
	final CM_VnoteOutbox outbox;
	
	OutboxUpClickListener(final CM_VnoteOutbox observer) {
		outbox = observer;
	}

	@Override
	public final void onClick(View v) {
		outbox.finish();
	}
}
