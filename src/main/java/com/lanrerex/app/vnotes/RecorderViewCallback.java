/*
 * Callback interface for mode lookup, muting, status and error display, and playback state
 * changes.
 */
package com.lanrerex.app.vnotes;

public interface RecorderViewCallback
{
	int getMode();

	void setMuted(boolean flag);

	void setMutedWithFlag(boolean flag, boolean flag1);

	void showStatus2(int status);

	void showError(int errorCode);
	
	void onPlaybackStateChanged(int state);
}
