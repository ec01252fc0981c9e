/*
 * Handles the lazy-load form's visible-range message (what -4096) and passes every other message
 * to the form's own handleMessage.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class VnoteHandler extends Handler {
	
	final CM_VnoteLazyLoadForm owner;
	
	VnoteHandler(final CM_VnoteLazyLoadForm form) {
		owner = form;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case -4096: // visible range update
			owner.mFirstPosition = msg.arg1;
			owner.mVisibleCount = msg.arg2;
			// A scheduled scroll target of 0 or more is applied once the new range is known.
			if (owner.mScrollTarget >= 0) {
				owner.scrollToScheduledPosition();
			}
			boolean stale = false;
			if (owner.mAdapter instanceof VnoteCursorAdapter) {
				VnoteCursorAdapter vca = owner.getAdapter();
				// Covers positions from mFirstPosition up to mFirstPosition+mVisibleCount-1, so 10
				// and 6 cover 10 to 15. bindRange stops at the first item the data source reports.
				stale = vca.bindRange(owner.mFirstPosition, owner.mVisibleCount, owner.mCursor);
				// when bindRange reports an item of the visible range, refresh what's on screen
				if (stale) {
					owner.postSeekMessage(owner.mFirstPosition, owner.mVisibleCount);
					if (owner.mAdapter != null) {
						owner.mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			owner.handleMessage(msg);
		}
	}
}
