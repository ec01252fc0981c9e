/*
 * Polls a recorder on its handler. In state 3 it resets the recorder, reports the stop and does
 * not repost. Otherwise, while recording, it reports elapsed time, stops near the maximum
 * duration, and reposts the recorder's timerTask.
 */
package com.lanrerex.integration.audio;

import com.lanrerex.integration.diagnostics.DebugLog;

final class RecorderTask implements java.lang.Runnable {
    final AudioRecorder audioRecorder;
    
    RecorderTask(AudioRecorder audioRecorder) {
        this.audioRecorder = audioRecorder;
    }
    
    public final void run() {
        /* Check the state and reset if necessary */
        DebugLog.logInfo(23, "Recorder state m_State = " + this.audioRecorder.state);
        int postDelay = 0;
        if (this.audioRecorder.state == 3) {
            // A stopReason of 2 is reported as value 1, and any other reason as 2.
            if (this.audioRecorder.stopReason == 2) {
                this.audioRecorder.resetRecorder();
                this.audioRecorder.notifyValue(1, 1);
            } else {
                this.audioRecorder.resetRecorder();
                this.audioRecorder.notifyValue(1, 2); // Stopped By Caller
            }
            this.audioRecorder.stopReason = 0;
        } else {
            if (this.audioRecorder.state == 1) {
                this.audioRecorder.updateElapsed();
                this.audioRecorder.notifyValue(0,
                        this.audioRecorder.recordedMs);
                if (this.audioRecorder.maxDuration != -1) {
                    // A maxDuration of -1 means no limit. With maxDuration 10000, stopping starts
                    // once recordedMs reaches 9700.
                    if (this.audioRecorder.recordedMs >= this.audioRecorder.maxDuration - 300) { /* Stop Before MediaRecorder */
                        this.audioRecorder.stopRecording(2);
                    }
                }
            }
            postDelay = 1;
        }

        if (postDelay != 0) {
            // The delay is the smallest of 300, pollInterval and the time left to the limit. For
            // example, pollInterval 500, maxDuration 10000 and recordedMs 9900 give 100.
            long timerMS = 300;
            if (this.audioRecorder.pollInterval < 300)
                timerMS = this.audioRecorder.pollInterval;
            if (this.audioRecorder.maxDuration != -1
                    && this.audioRecorder.maxDuration - this.audioRecorder.recordedMs < timerMS)
                timerMS = this.audioRecorder.maxDuration - this.audioRecorder.recordedMs;
            this.audioRecorder.handler.postDelayed(this.audioRecorder.timerTask, timerMS);
        }
    }
}
