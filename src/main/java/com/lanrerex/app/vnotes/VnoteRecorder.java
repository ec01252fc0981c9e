package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import com.lanrerex.integration.ProgressListener;
import com.lanrerex.integration.audio.AudioRecorder;
import com.lanrerex.integration.audio.AudioRouter;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * Plays a start tone, starts recording 400 ms later, and pauses or stops on call changes and
 * recorder errors. Every state change should go through setState so the callback sees it.
 */
public final class VnoteRecorder implements OnIndexSelectedListener, ProgressListener {
    /**
     * Handles the milliseconds between volume level tone end detection & the
     * start of recording
     */
	private Handler handler = new RecorderHandler(this);

    /**
     * Current state
     */
	private int state;
	/**
	 * Object corresponsible to show diffrent dialogs
	 */
	private Activity activity;

    /** File path for storing recording */
    String filePath;

    /** Maximum length of recording */
    int maxLength;

    /** Quality of the recording */
    int quality;

    /**
     * Manages the actual recording of the audio stream.
     */
    AudioRecorder recorder;

    /**
     * Listener for the client of this recorder to get updates to the state of
     * the recording.
     */
    RecorderCallback callback;

    /**
     * tone generator
     */
	private ToneGenerator toneGenerator;

    /**
     * State to restore after the disconnected state
     */
	private int nextState;

    public VnoteRecorder(Activity host, RecorderCallback notifyListener) {
        activity = host;
        this.callback = notifyListener;
        // A ToneGenerator failure is only logged. toneGenerator then stays null and every tone
        // call is skipped.
        try {
            if (toneGenerator == null)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME);
        } catch (Exception e) {
            Logger.logInfo(6, "ToneGen exception %s", new Object[]{e.toString()});
        }

        // Starts in state 10, the same state the recorder falls back to when the callback reports
        // no recording.
        state = 10;
    }

    /**
     * Updates state and notifies listener
     * @param newState the new state to update to
     */
    final void setState(int newState) {
        state = newState;
        callback.onStateChanged(newState);
    }

    /**
     * Shows the supplied dialog, but only if the Activity is not in the process
     * of finishing.
     * @param dialog the dialog to show
     */
    private void showDialogIfActive(int dialog) {
        if (!activity.isFinishing())
            activity.showDialog(dialog);
    }

    /**
     * Cancels the tone generator sound
     */
    final void cancelTone() {
        // Drops the delayed start message first, so the recorder cannot start after the tone is
        // cancelled.
        handler.removeMessages(1);
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }

    /**
     * Stops the recording if active
     */
    private void stopRecording() {
        cancelPending();
        // A repeated stop while already in 14 skips this block, so the saved nextState is not
        // overwritten.
        if (state != 14) {
            if (state == 13)
                cancelTone();
            else if (state == 11)
                pauseRecording();

            // Remembers the state resumeAfterCall returns to: 12 if the callback still reports
            // recording, otherwise 10.
            nextState = (callback.isRecording() ? 12 : 10);
        }

        setState(14);

        // Stops listening for call changes until startRecording registers again.
        VnoteManager.getInstance().removePhoneListener(this);
    }

    /**
     * Updates state based on whether the call state is idle or not
     */
    private void resumeAfterCall() {
        // Still in a voice call, so the recorder stays stopped instead of resuming.
        if (VnoteManager.isUserInVoiceCall())
            stopRecording();
        else {
            AudioRouter.getInstance().pauseMusic();
            if (state == 14)
                setState(nextState);
            else {
                // Sends the current state again so the callback refreshes even though nothing
                // changed.
                setState(state);
            }
        }
    }

    /**
     * Cancels any pending messages
     */
    private void cancelPending() {
        if (handler != null) {
            if (handler.hasMessages(1))
                handler.removeMessages(1);
        }
    }

    /**
     * Release all resources
     */
    public final void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    /**
     * Index 0 resumes and index 1 stops; any other value is ignored.
     */
    public final void onIndexSelected(int index) {
        Logger.logInfo(6, "onPhoneStateChanged: " + index);

        switch (index) {
            case 0:
                resumeAfterCall();
                break;
            case 1:
                stopRecording();
                break;
        }
    }

    public final void onProgress(int type, int value) {
        EventTask.isTracing();

        switch (type) {
            case 0: {
                callback.onRecordingProgress(value);
                break;
            }
            case 1: {
                // Value 1 pauses, beeps and shows dialog 147, and value 2 only beeps. Every type 1
                // value then ends in state 12 or 10.
                if (value == 1) {
                    pauseRecording();
                    if (toneGenerator != null)
                        toneGenerator.startTone(27);
                    showDialogIfActive(147);
                } else if (value == 2) {
                    if (toneGenerator != null)
                        toneGenerator.startTone(27);
                }

                // A callback that is still recording gets error 0 after the state has become 12.
                if (callback.isRecording()) {
                    setState(12);

                    callback.onRecordingError(0);
                } else {
                    setState(10);
                }
                break;
            }
        }

        EventTask.isTracing();
    }

    /** Invokes a recording operation
    * 
    * @param fileName
    * @param maxLength
    * @param quality
    */
   public final void startRecording(String fileName, int maxLength, int quality) {
       // ensure we don't have multiple listeners attached
       VnoteManager.getInstance().removePhoneListener((OnIndexSelectedListener) null);

       // Registered on every start so call changes can pause or resume this recording.
       VnoteManager.getInstance().addPhoneListener(this);

       this.filePath = fileName;
       this.maxLength = maxLength;
       this.quality = quality;

       // The tone is optional. Recording still starts after the same delay without it.
       if (toneGenerator != null) {
           toneGenerator.startTone(27);
           StrictMath.max(1, 400);
       }

       // start recording after the recording start delay
       Message message = Message.obtain();
       message.what = 1;
       // Gives the start tone 400 ms before RecorderHandler starts the recorder. cancelTone
       // removes this message.
       handler.sendMessageDelayed(message, 400L);

       // State 13 lasts until the message fires or cancelTone removes it.
       setState(13);
   }

    /**
     * @return the last updated state
     */
    public final int getState() { return state; }

    /**
	 * Handle commands
	 * @param command the command to handle
	 */
    public final void handleCommand(int command) {
        switch (command) {
            // Stopping also resumes music playback that resumeAfterCall paused.
            case 2: {
                stopRecording();
                AudioRouter.getInstance().resumeMusic();
                break;
            }
            case 3: {
                resumeAfterCall();
                break;
            }
            case 4: {
                // Cancelling during the start tone skips recording and falls back to 12 or 10. In
                // any other state it only notifies the callback again.
                if (state == 13) {
                    cancelTone();

                    state = (callback.isRecording() ? 12 : 10);
                }
                setState(state);
                break;
            }
            case 5: {
                cancelPending();
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * @return the current elapsed time of recording
     */
    public final int getElapsed() {
        // Returns zero when no recorder exists, for example before the first start or after a
        // failed one.
        return (recorder != null) ? recorder.getElapsed() : 0;
	}

    public final void onComplete(int errorType) {
        Logger.logInfo(6, "OnAudioRecorderError - ErrorType =" + errorType, new Object[0]);
        // Error type 1 shows dialog 148 and any other type shows 149. Both then pause and forward
        // the error to the callback.
        switch (errorType) {
        case 1:
            showDialogIfActive(148);
            pauseRecording();
            break;
        default:
            showDialogIfActive(149);
            pauseRecording();
            break;
        }
        callback.onRecordingError(errorType);
    }

    public final void pauseRecording() {
        // Stops listening for call changes until startRecording registers again.
        VnoteManager.getInstance().removePhoneListener(this);

        EventTask.isTracing();

        VnoteManager instance = VnoteManager.getInstance();
        // Turns headset notification sounds back on; RecorderHandler turns them off for the
        // recording.
        instance.setHeadsetNotificationSound(true);
        if (recorder != null) {
            recorder.stop();
        }

        setState(12);

        EventTask.isTracing();
    }

    /**
     * Stops the current recorder, passes through state 10, then starts again with the same file,
     * length and quality. The recorder object is reused.
     */
    public final void resetRecording() {
        VnoteManager.getInstance().setHeadsetNotificationSound(true);
        if (recorder != null) {
            recorder.stop();
        }

        setState(10);

        startRecording(filePath, maxLength, quality);
    }
}
