/*
 * Callback that receives the scroll direction and notify flag when a scroll completes.
 */
package com.lanrerex.app.customui;

public abstract interface OnScrollDoneListener {
	public abstract void onScrollDone(int direction, boolean notify);
}
