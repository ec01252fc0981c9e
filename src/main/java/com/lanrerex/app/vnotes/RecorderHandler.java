/*
 * Carries out a VnoteRecorder's delayed start of recording. Message 1 stops the pending tone,
 * turns headset notification sound off, creates the AudioRecorder from the owner's path, length
 * and quality if none exists, and starts it. State becomes 11 on success and 10 on failure; other
 * message codes are ignored.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;
import com.lanrerex.integration.audio.AudioRecorder;
import com.lanrerex.integration.logging.Logger;

final class RecorderHandler extends Handler {
    /**
     * associated with this handler
     */
	final VnoteRecorder owner;

    RecorderHandler(VnoteRecorder recorder) {
        owner = recorder;
    }

    /**
     * Handles the milliseconds between volume level tone end detection &
     * the start of recording
     */
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            if (owner.callback.isRecording()) {
                Logger.logInfo(6, "VnoteRecorded before recording", new Object[0]);
            }
            owner.cancelTone();

            VnoteManager.getInstance().setHeadsetNotificationSound(false);
            if (owner.recorder == null) {
                // An existing recorder is reused as is, so new path, length or quality values set
                // on the owner do not reach it.
                owner.recorder = new AudioRecorder(owner.filePath, owner.maxLength, owner.quality, owner);
            }

            if (owner.recorder.start()) {
                owner.setState(11);
            } else {
                owner.recorder.release();
                // Clearing the field makes the next message 1 build a fresh recorder.
                owner.recorder = null;
                owner.setState(10);
            }
            break;
        }
        
        default: {
        	break;
        }
        }
    }
}
