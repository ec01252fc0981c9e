/*
 * When run, starts the wrapped player's MediaPlayer and then its progress timer, so progress
 * reporting begins together with playback.
 */
package com.lanrerex.integration.audio;

final class PlaybackTask implements java.lang.Runnable {
    final AudioPlayer audioPlayer;
    
    PlaybackTask(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }
    
    public final void run() {
        this.audioPlayer.player.start();
        this.audioPlayer.startProgressTimer();
    }
}
