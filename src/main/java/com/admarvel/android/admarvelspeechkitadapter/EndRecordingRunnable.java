/*
 * Lets NuanceSpeechKit.endRecording be run as a Runnable, for example when posted to a handler.
 */
package com.admarvel.android.admarvelspeechkitadapter;

final class EndRecordingRunnable implements Runnable {

	final NuanceSpeechKit speechKit;

	EndRecordingRunnable(NuanceSpeechKit speechKit) {
		this.speechKit = speechKit;
	}

	@Override
	public final void run() {
		this.speechKit.endRecording();
	}

}
