/*
 * View-side contract that the recorder drives with state, status and error codes.
 */
package com.lanrerex.app.vnotes;

public interface RecorderView
{
	boolean isRecordingActive();
	void showRecorderError(int state);
	void showStatus(int status);
	void setRecordState(int state);
}
