/*
 * Posted by AudioPlayer for a delayed start; running it calls AudioPlayer.startPlayer on its
 * player.
 */
package com.lanrerex.integration.audio;

final class PlaybackStartTask implements Runnable {
	final AudioPlayer _outer;
	PlaybackStartTask(AudioPlayer outer){
		 _outer = outer;
	}
	@Override
	public final void run() {
		AudioPlayer.startPlayer(_outer);
	}
}
