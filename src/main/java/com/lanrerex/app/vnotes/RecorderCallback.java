package com.lanrerex.app.vnotes;

/**
 * Client callbacks a recorder uses to report state, progress and errors, and to query recording
 * status.
 */
public interface RecorderCallback {
       void onStateChanged(int state);

       void onRecordingProgress(int seconds);

       void onRecordingError(int error);

       boolean isRecording();
}
