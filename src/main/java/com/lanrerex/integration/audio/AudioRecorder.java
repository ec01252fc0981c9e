/*
 * Records microphone audio to a file with MediaRecorder and reports elapsed time and outcome to a
 * ProgressListener. start() configures and prepares the recorder, posts a RecorderPollTask and
 * starts recording. The poll task reposts itself on the Handler, measures elapsed time with
 * SystemClock.elapsedRealtime() and stops recording just before the time limit. A stop by the
 * user, by the poll or by the platform's max-duration notice only moves the state to STOPPED. The
 * next poll then releases the recorder, creates a fresh one in IDLE and sends the final
 * notification. Errors and release tear the recorder down directly.
 */
package com.lanrerex.integration.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.lanrerex.integration.ProgressListener;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class provides capability to record audio from the microphone. The
 * notifications generated indicate the progress and status of the recorded
 * audio. When a time limit constrains the length of the record session, the
 * recording is stopped shortly before the limit and a progress notification
 * is sent.
 */
public final class AudioRecorder implements MediaRecorder.OnErrorListener,		
		MediaRecorder.OnInfoListener {

	/**
	 * Stop reasons; pollRecorder reports a time limit stop as progress (1, 1) and any other stop
	 * as (1, 2).
	 */
	static final int MEDIARECORDER_REASON_USER = 1;

	static final int MEDIARECORDER_REASON_TIMELIMIT = 2;

	/**
	 * start() records only from IDLE; a fresh recorder from createRecorder is in IDLE.
	 */
	static final int MEDIARECORDER_STATE_IDLE = 0;

	static final int MEDIARECORDER_STATE_RECORDING =1;

	static final int MEDIARECORDER_STATE_STOPPED =3;

	static final int MEDIARECORDER_STATE_ERROR =4;

	private static final int MEDIA_POLL_INTERVAL = 300;

	private MediaRecorder recorder;

	private int format;

	private String path;

	/**
	 * Time limit in ms; -1 means no limit and disables both the early stop and setMaxDuration.
	 */
	long maxDurationMs;
	
	/**
	 * Set to 1000, but pollRecorder never waits longer than 300 ms between polls.
	 */
	int pollInterval;

	private int sessionId;

	/**
	 * Realtime in ms at the last elapsed-time update, the base for the next delta.
	 */
	private long lastTimestamp;

	int state;

	int stopReason = 0;

	/**
	 * Accumulated recording time in ms; reset to 0 by start(), onError and release.
	 */
	int elapsedMs = 0;
	
	private ProgressListener listener;

	Handler handler;

	/**
	 * A single task instance, so removeCallbacks can cancel any pending poll.
	 */
	Runnable pollTimer;

	/**
	 * Kept open while the recorder writes through its descriptor.
	 */
	private FileOutputStream outputStream;

	/**
	 * Constructor which configures the initial parameters
	 * 
	 * @param momf
	 *            File name for recording, relative to the application's files
	 *            directory.
	 * @param iFormat
	 *            Media format: 0 for MPEG-4, 1 for AMR. Other values fall back
	 *            to 0.
	 * @param max
	 *            Maximum record length in milliseconds.
	 * @param notificationCallBack
	 *            Receives recording progress and error notifications.
	 */
	public AudioRecorder(String momf, int iFormat, int max,
			ProgressListener notificationCallBack) {
		listener = notificationCallBack;
		path = CM_App.getInstance().getApplicationContext().getFilesDir().getPath() + "/" + momf;

		// Only 0 (MPEG-4) and 1 (AMR) are accepted; anything else records as MPEG-4.
		switch (iFormat) {
		case 0:
		case 1:
			format = iFormat;
			break;

		default:
			format = 0;
			Logger.logError(
					23,
					"Invalid Media Format - Setting to Default", new Object[0]);
			break;
		}

		maxDurationMs = max;
		pollInterval = 1000;
		sessionId = 0;
		lastTimestamp = 0;
		handler = new Handler();
		outputStream = null;
		// Created once here but not posted until start().
		pollTimer = new RecorderPollTask(this);	
		// Leaves the state IDLE, or ERROR if MediaRecorder cannot be created.
		createRecorder();
	}

	private void notifyStateChanged(int state) {
		if (listener != null) {
			listener.onComplete(state);
		}
	}

	final void notifyProgress(int state, int progress) {
		if (listener != null) {
			listener.onProgress(state, progress);
		}
	}

	static void pollRecorder(AudioRecorder outer) {
		boolean polling = true;

		Logger.logInfo(23,
				"Recorder state m_State = " + outer.state);

		// A stop by any path is finished here: the recorder is rebuilt in IDLE and the outcome is
		// reported once, after which polling ends.
		if (outer.state == AudioRecorder.MEDIARECORDER_STATE_STOPPED) {
			if (outer.stopReason == AudioRecorder.MEDIARECORDER_REASON_TIMELIMIT) {
				
				outer.releaseRecorder();
				outer.notifyProgress(1, 1);

			} else {
				outer.releaseRecorder();
				outer.notifyProgress(1, 2);
			}
			outer.stopReason = 0;
			polling = false;

		} else if (outer.state == AudioRecorder.MEDIARECORDER_STATE_RECORDING) {
			outer.updateElapsed();

			outer.notifyProgress(0,
					outer.elapsedMs);

			// stop shortly before the max duration expires
			if (outer.maxDurationMs != -1
					&& outer.elapsedMs >= (outer.maxDurationMs - 300)) {

				// Example: with a 10000 ms limit, elapsed 9800 reaches 9700 and the recording
				// stops; at 9600 it goes on.
				outer.stopRecording(MEDIARECORDER_REASON_TIMELIMIT);
			}
		}

		// The wait is at most 300 ms and is shortened to the time left: with limit 10000 and
		// elapsed 9800 the next poll is in 200 ms and finds STOPPED.
		if (polling) {
			long interval = MEDIA_POLL_INTERVAL;

			if (outer.pollInterval < MEDIA_POLL_INTERVAL) {
				interval = outer.pollInterval;
			}

			if (outer.maxDurationMs != -1
					&& (outer.maxDurationMs - outer.elapsedMs) < interval) {
				interval = outer.maxDurationMs - outer.elapsedMs;
			}

			outer.handler.postDelayed(outer.pollTimer, interval);
		}
	}
	
	/**
	 * Only a running recording is stopped; a poll and the max-duration notice may both try, and
	 * the later call only logs.
	 */
	final void stopRecording(int reason) {
		if (state != MEDIARECORDER_STATE_RECORDING) {
			Logger.logInfo(23,
					"RecorderStopComplete Invalid State... " + state);

		} else {
			stopReason = reason;

			try {
				// Elapsed time is updated while the state is still RECORDING, since updateElapsed
				// counts nothing in other states.
				updateElapsed();
				recorder.stop();
				recorder.release();
				recorder = null;
				
				EventTask.isTracing();

			} catch (Exception err) {
				Logger.logError(23, "error: " + err.toString(), new Object[0]);
			}

			// The stream is closed and the state set to STOPPED even if stop() threw, so the next
			// poll still finalizes.
			closeOutputStream();

			state = MEDIARECORDER_STATE_STOPPED;
		}
	}
	
	/**
	 * Each new recorder starts in IDLE with the time base cleared.
	 */
	private void createRecorder() {
		try {
			recorder = new MediaRecorder();
			state = MEDIARECORDER_STATE_IDLE;
			lastTimestamp = 0;
		} catch (Exception err) {
			Logger.logError(23, "error: " + err.toString(), new Object[0]);
			state = MEDIARECORDER_STATE_ERROR;
		}
	}
	
	/**
	 * Runs only after a stop; stops polling and builds a new recorder so start() can be called
	 * again.
	 */
	final void releaseRecorder() {
		if (state != MEDIARECORDER_STATE_STOPPED) {
			Logger.logInfo(23,
					"Cannot Stop Media Recorder... " + state);

		} else {
			try {
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}

				stopTimer();
				createRecorder();

				EventTask.isTracing();

			} catch (Exception err) {
				state = MEDIARECORDER_STATE_IDLE;
				Logger.logError(23, "error: " + err.toString(), new Object[0]);
			}
		}
	}

	private void stopTimer() {
		Logger.logInfo(23, "AudioRecorder - StopTimer Called");
		handler.removeCallbacks(pollTimer);
	}

	private void closeOutputStream() {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException err) {
			}
			outputStream = null;
		}
	}

	/**
	 * Adds the time since the last update: with lastTimestamp 1000 and now 1300, elapsedMs grows
	 * by 300.
	 */
	final void updateElapsed() {
		if (state == MEDIARECORDER_STATE_RECORDING) {
			long now = SystemClock.elapsedRealtime();
			
			elapsedMs += now - lastTimestamp;
			lastTimestamp = now;
		}
	}

	/**
	 * Accepts the recording parameters and initiates recording. The recording
	 * starts using the parameters established when this audio recorder was
	 * created.
	 * 
	 * @return Indication of successful start.
	 */
	public final boolean start() {
		boolean retVal = false;

		// From any state but IDLE the call fails with code 5 and the state is reset to IDLE.
		if (state != MEDIARECORDER_STATE_IDLE) {
			notifyStateChanged(5);

			Logger.logError(
					23, "Invalid Recoder State... "
							+ state, new Object[0]);
			state = MEDIARECORDER_STATE_IDLE;

		} else {
			try {
				int sourceIfc = sessionId;

				// MediaRecorder needs the source, then the output format, then the encoder, in
				// this order before prepare().
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

				if (format == 0) {
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
					
				} else {
					recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				}

				outputStream = new FileOutputStream(path);
				recorder.setOutputFile(outputStream.getFD());

				elapsedMs = 0;

				recorder.setOnErrorListener(this);
				recorder.setOnInfoListener(this);

				// elapsedMs is 0 here: a limit of 5000 sets 5000, a limit of 200 is raised to 300,
				// and -1 sets no limit.
				if ((maxDurationMs - elapsedMs) > MEDIA_POLL_INTERVAL) {
					recorder.setMaxDuration((int) (maxDurationMs - elapsedMs));
				} else if (maxDurationMs != -1) {
					recorder.setMaxDuration(MEDIA_POLL_INTERVAL);
				}

				recorder.prepare();

				// The first poll runs 100 ms later on the handler's thread, after this method has
				// set RECORDING.
				handler.removeCallbacks(pollTimer);
				handler.postDelayed(pollTimer, 100);		
				Logger.logInfo(23, "AudioRecorder - StartTimer Called");		
				recorder.start();

				// The time base is taken after start() so setup time is not counted.
				lastTimestamp = SystemClock.elapsedRealtime();
				state = MEDIARECORDER_STATE_RECORDING;
				
				EventTask.isTracing();
				
				retVal = true;

			} catch (Exception err) {
				// On failure the listener gets code 5, the stream is closed and a fresh recorder
				// is created in IDLE.
				notifyStateChanged(5);

				Logger.logError(23, "error: " + err.toString(), new Object[0]);
				state = MEDIARECORDER_STATE_IDLE;
				closeOutputStream();
				if (recorder != null) {
					recorder.release();
				}
				createRecorder();
			}
		}

		return retVal;
	}

	public final void stop() {
		Logger.logInfo(23, "AudioRecorder - Stop Called");
		
		if (state == MEDIARECORDER_STATE_RECORDING) {
			// A user stop is reported by the next poll as progress (1, 2).
			stopRecording(MEDIARECORDER_REASON_USER);
		}
		else {
			Logger.logInfo(23, "AudioRecorder - Stop. Invalid State");
		}
	}
	
	public final void release() {	
		// In ERROR the call only logs, so a second release does nothing.
		if (state == MEDIARECORDER_STATE_IDLE
				|| state == MEDIARECORDER_STATE_RECORDING
				|| state == MEDIARECORDER_STATE_STOPPED) {
					Logger.logInfo(23,
							"AudioRecorder - Release Called");

			try {
				// ERROR marks the recorder as released; stop() and releaseRecorder then only log.
				state = MEDIARECORDER_STATE_ERROR;
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}

				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException err) {
					}
					outputStream = null;
				}
				
				stopTimer();
				listener = null;
				elapsedMs = 0;
				lastTimestamp = 0;
				
			} catch (Exception err) {
				Logger.logError(23, "error: " + err.toString(), new Object[0]);	
				state = MEDIARECORDER_STATE_ERROR;
			}
		} else {
			Logger.logInfo(23,
					"AudioRecorder - Release Invalid State " + state);
		}
	}

	/**
	 * The audio recording time covered in milliseconds.
	 * 
	 * @return Elapsed time.
	 */
	public final int getElapsed() {	
		// Keeps its last value after a stop until start(), onError or release resets it.
		return elapsedMs;
	}

	@Override
	public final void onError(MediaRecorder mr,
			int what, int extra) {
		Logger.logInfo(23, "onError with what = " + what + "extra = " + extra);

		// Tears down a running recording, or one already in ERROR, and creates a fresh recorder in
		// IDLE.
		if (state == MEDIARECORDER_STATE_RECORDING
				|| state == MEDIARECORDER_STATE_ERROR) {
			try {			
				if (recorder != null) {
					recorder.reset();
					recorder.release();
					recorder = null;
				}
				
				if (outputStream != null) {
					try {
						outputStream.close();		
					} catch (IOException err) {
					}
					outputStream = null;
				}
				
				stopTimer();
				createRecorder();
				elapsedMs = 0;
				Logger.logInfo(23, "Media Recorder Reset...");
			} catch (Exception err) {
				state = MEDIARECORDER_STATE_IDLE;
				elapsedMs = 0;
				Logger.logError(23, "error: " + err.toString(), new Object[0]);
			}

		} else {
			Logger.logInfo(23,
					"Media Recorder Stopped... " + state);
		}
		
		// The listener gets code 1 in every case, whatever the state was.
		notifyStateChanged(1);
	}

	@Override
	public final void onInfo(MediaRecorder mr, int what, int extra) {
		Logger.logInfo(23, "onInfo with what = " + what + "extra = " + extra);
		// The platform limit set in start() can fire before the poll's early stop.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
		{
			updateElapsed();
			// report the final elapsed time before stopping
			notifyProgress(0,
					elapsedMs);

			// The stop is reported as a time limit stop by the next poll, as progress (1, 1).
			stopRecording(MEDIARECORDER_REASON_TIMELIMIT);
		}
	}

}
