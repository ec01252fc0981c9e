/*
 * A self-reposting status poll for the player. While state is 1, it reports the position once past
 * reportInterval and ends playback 200 ms past the duration.
 */
package com.lanrerex.integration.audio;

final class StatusTask implements java.lang.Runnable {
    final AudioPlayer audioPlayer;

    StatusTask(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public final void run() {
        int postDelay = this.audioPlayer.reportInterval;
        if (this.audioPlayer.state == 1) {
            int currentMS = this.audioPlayer.getPlayPosition();
            if (currentMS >= this.audioPlayer.reportInterval)
                this.audioPlayer.notifyProgress(0, currentMS);
            // Polls every 1000 ms until within a second of the end, then every reportInterval. For
            // example, a duration of 5000 switches at 4000.
            if (currentMS < this.audioPlayer.duration - 1000)
                postDelay = 1000;
            else if (currentMS >= this.audioPlayer.duration + 200)
                this.audioPlayer.finishPlayback();
        }

        this.audioPlayer.handler.postDelayed(this.audioPlayer.statusTask, postDelay);
    }
}
