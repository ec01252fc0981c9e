/*
 * Runs a voice recording session. startRecording plays a tone and posts message 1 to a
 * RecorderHandler 400 ms later, while phone-state and action callbacks interrupt, resume or stop
 * the session. The int state is sent to the RecorderView after each change: 10 at construction, 13
 * while the start tone plays, 12 after a stop and 14 while interrupted, with resumeState holding
 * the value to restore. Recorder events arrive through onValue and onCancel, and their dialogs
 * open only while the activity is not finishing.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;

import com.lanrerex.integration.ValueListener;
import com.lanrerex.integration.audio.AudioRecorder;
import com.lanrerex.integration.audio.AudioRouter;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class VoiceRecorder
    implements SelectionCallback, ValueListener
{

    public VoiceRecorder(Activity activity1, RecorderView recorderview)
    {
        // The handler is created first because startRecording and cancelPendingStart post to it
        // and remove from it.
        handler = new RecorderHandler(this);
        activity = activity1;
        view = recorderview;
        try
        {
            // A failure here is logged and leaves toneGenerator null. Every tone call in this
            // class checks for null, so recording still works without a beep.
            if(toneGenerator == null)
                toneGenerator = new ToneGenerator(2, 100);
        }
        catch(Exception exception)
        {
            DebugLog.logError(6, "ToneGen exception %s", new Object[] {
                exception.toString()
            });
        }
        state = 10;
    }

    /**
     * Drops a queued message 1 so the recorder does not start after an interruption or cancel.
     */
    private void cancelPendingStart()
    {
        if(handler != null && handler.hasMessages(1))
            handler.removeMessages(1);
    }

    private void resumeAfterCall()
    {
        // If a call is still active, the session is interrupted again; stopAndSave unregisters the
        // listener, so it is added back right after.
        if(VnoteManager.isUserInVoiceCall())
        {
            stopAndSave();
            VnoteManager.getInstance().addListener(this);
        } else
        {
            VnoteManager.getInstance().addListener(this);
            AudioRouter.getInstance().pauseMusic();
            // Only an interrupted session (14) returns to the remembered state. Any other state is
            // just re-sent to the view.
            if(state == 14)
            {
                state = resumeState;
                view.setRecordState(state);
            } else
            {
                view.setRecordState(state);
            }
        }
    }

    /**
     * Guards showDialog so no dialog is opened on an activity that is finishing.
     */
    private void showDialogIfActive(int i)
    {
        if(!activity.isFinishing())
            activity.showDialog(i);
    }

    // interrupts tone or recording and remembers the state to return to
    private void stopAndSave()
    {
        cancelPendingStart();
        // A repeated interruption keeps the first resumeState instead of recomputing it from state
        // 14.
        if(state != 14)
        {
            if(state == 13)
                stopTone();
            else
            if(state == 11)
                stopRecording();
            // The resume target depends on the view: 12 if it reports an active recording,
            // otherwise 10. For example, a session interrupted during the start tone with nothing
            // recorded returns to 10.
            resumeState = view.isRecordingActive() ? 12 : 10;
        }
        state = 14;
        view.setRecordState(state);
        // The recorder stays unregistered from VnoteManager until resumeAfterCall adds it back.
        VnoteManager.getInstance().removeListener(this);
    }

    /**
     * Returns 0 when no recorder is set.
     */
    public final int getRecordedSize()
    {
        int i = 0;
        if(recorder != null)
            i = recorder.getRecordedSize();
        return i;
    }

    /**
     * Action 2 interrupts and resumes music, 3 resumes as when a call ends, 4 stops a playing
     * start tone, and 5 cancels a pending start. Other codes do nothing.
     */
    public final void handleAction(int i)
    {
        switch(i)
        {
        case 2:
            stopAndSave();
            AudioRouter.getInstance().resumeMusic();
            break;

        case 3:
            resumeAfterCall();
            break;

        case 4:
            // Stopping the tone picks 12 or 10 from the view, just as an interruption does. In any
            // other state, the current state is only re-sent.
            if(state == 13)
            {
                stopTone();
                state = view.isRecordingActive() ? 12 : 10;
            }
            view.setRecordState(state);
            break;

        case 5:
            cancelPendingStart();
            break;
        }
    }

    /**
     * Error type 1 shows dialog 148 and any other type shows 149. Each dialog is requested before
     * the recording is stopped, then the view receives the error code.
     */
    public final void onCancel(int i)
    {
        DebugLog.logError(6, (new StringBuilder("OnAudioRecorderError - ErrorType =")).append(i).toString(), new Object[0]);
        switch(i)
        {
        case 1:
            showDialogIfActive(148);
            stopRecording();
            break;

        default:
            showDialogIfActive(149);
            stopRecording();
            break;
        }
        view.showRecorderError(i);
    }

    /**
     * Phone state 1 interrupts the session, 0 resumes it, and any other value is only logged.
     */
    public final void onSelected(int i)
    {
        DebugLog.logDebug(6, (new StringBuilder("onPhoneStateChanged: ")).append(i).toString());
        switch(i)
        {
        default:
            break;

        case 1:
            stopAndSave();
            break;

        case 0:
            resumeAfterCall();
            break;
        }
    }

    /**
     * Key 0 forwards j to the view as a status. For key 1, j of 1 stops the recorder, beeps and
     * shows dialog 147, and j of 2 only beeps. Any key-1 value then sets state 12 and clears the
     * view's error with 0.
     */
    public final void onValue(int i, int j)
    {
        switch(i)
        {
        case 0:
            view.showStatus(j);
            break;

        case 1:
            if(j == 1)
            {
                stopRecording();
                if(toneGenerator != null)
                    toneGenerator.startTone(27);
                showDialogIfActive(147);
            } else
            if(j == 2 && toneGenerator != null)
                toneGenerator.startTone(27);
            state = 12;
            view.setRecordState(state);
            view.showRecorderError(0);
            break;
        }
    }

    /**
     * Only drops the reference; the recorder is not stopped here.
     */
    public final void releaseRecorder()
    {
        recorder = null;
    }

    /**
     * Reuses the path and limits stored by the last startRecording call, so that call must have
     * happened first.
     */
    public final void restartRecording()
    {
        VnoteManager.setHeadsetNotificationSound(true);
        if(recorder != null)
            recorder.stop();
        state = 10;
        view.setRecordState(state);
        startRecording(filePath, durationLimit, sizeLimit);
    }

    public final void startRecording(String s, int i, int j)
    {
        // These values are kept for the handler and for restartRecording.
        filePath = s;
        durationLimit = i;
        sizeLimit = j;
        if(toneGenerator != null)
        {
            toneGenerator.startTone(27);
            StrictMath.max(1, 400);
        }
        // the recorder itself is started by the handler once the tone has played
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessageDelayed(message, 400L);
        // State 13 marks the tone phase until message 1 is handled. stopTone and
        // cancelPendingStart remove that message.
        state = 13;
        view.setRecordState(state);
    }

    /**
     * Sets state 12 even when no recorder is set.
     */
    public final void stopRecording()
    {
        VnoteManager.setHeadsetNotificationSound(true);
        if(recorder != null)
            recorder.stop();
        state = 12;
        view.setRecordState(state);
    }

    final void stopTone()
    {
        // Removing message 1 means stopping the tone also cancels the delayed start.
        handler.removeMessages(1);
        if(toneGenerator != null)
            toneGenerator.stopTone();
    }

    private Activity activity;
    private Handler handler;
    String filePath;
    int durationLimit;
    int sizeLimit;
    private ToneGenerator toneGenerator;
    AudioRecorder recorder;
    RecorderView view;
    int state;
    /**
     * The state that resumeAfterCall restores after an interruption. Only stopAndSave sets it.
     */
    private int resumeState;

}
