/*
 * Drives a timed horizontal scroll of a CM_HorizontalScrollView through a ScrollHandler, using
 * message 0 for pending steps and message 1 once the view is snapped to the target x. The vertical
 * position is kept as it was when the scroll started.
 */
package com.lanrerex.app.customui;

import android.os.Handler;

import com.lanrerex.integration.diagnostics.DebugLog;

public final class Scroller {
	int direction;
	int targetX;
	int startY;
	boolean notifyOnDone;
	Handler handler;
	CM_HorizontalScrollView scrollView;
	OnScrollDoneListener scrollDoneListener;
	int remainingSteps;

	public Scroller(CM_HorizontalScrollView scrollView) {
		this.handler = new ScrollHandler(this);
		this.scrollView = scrollView;
	}
	/**
	 * Cancels pending messages, jumps straight to the target, then sends message 1.
	 */
	final void finishScroll(){
		cancelScroll();
		if (this.scrollView != null)
			this.scrollView.scrollTo(this.targetX, this.startY);
		this.handler.sendEmptyMessage(1);
	}
	public final void cancelScroll(){
		this.handler.removeMessages(0);
		this.handler.removeMessages(1);
	}
	public final void startScroll(int x, int direction, boolean notify){
		if (this.scrollView == null) {
			DebugLog.logError(6, "No scroll view set in CM_Scroller", new Object[0]);
			return;
		} else {
			// Clears any scroll already in progress before storing the new state.
			cancelScroll();
			this.startY = this.scrollView.getScrollY();
			this.direction = direction;
			this.targetX = x;
			this.remainingSteps = 200;
			this.notifyOnDone = notify;
		}

		// Already at the target x, so finish at once; otherwise the first step runs after 50 ms.
		if ((this.targetX - this.scrollView.getScrollX() == 0) || (this.remainingSteps == 0))
			finishScroll();
		else
			this.handler.sendEmptyMessageDelayed(0, 50L);
	}
	public final void setOnScrollDoneListener(OnScrollDoneListener listener){
		this.scrollDoneListener = listener;
	}
}
