/*
 * Each run calls AudioRecorder.pollRecorder, which reports elapsed time and may repost this task.
 */
package com.lanrerex.integration.audio;

final class RecorderPollTask implements Runnable {
	final AudioRecorder recorder;

	RecorderPollTask(AudioRecorder recorder){
		 this.recorder = recorder;
	}
	@Override
	public final void run() {
		AudioRecorder.pollRecorder(recorder);
	}
}
