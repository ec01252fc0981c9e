/*
 * Each run calls AudioPlayer.updateProgress, which reports position and reposts this task.
 */
package com.lanrerex.integration.audio;

final class ProgressTask implements Runnable {
	final AudioPlayer _outer;
	ProgressTask(AudioPlayer outer){
		 _outer = outer;
	}
	@Override
	public final void run() {
		AudioPlayer.updateProgress(_outer);
	}
}
