/*
 * Plays an audio file through MediaPlayer under a small state machine and reports progress and
 * errors to a CallStateListener. start() asks the AudioRouter to set up output and prepares the
 * player from a file descriptor when none exists. It then either starts at once or, when the
 * router returns a delay, posts a PlaybackStartTask that starts it later. While playing, a
 * ProgressTask reposts itself on the Handler to report position and detect the end. Errors and
 * release go through stopPlayer, which releases the player. Completion leaves the prepared player
 * in the stopped state for another start().
 */
package com.lanrerex.integration.audio;

import android.media.MediaPlayer;
import android.os.Handler;

import com.lanrerex.integration.CallStateListener;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

import java.io.FileInputStream;

/**
 * Plays back an audio file and reports the progress and status of the play
 * back to a listener.
 */
public final class AudioPlayer implements MediaPlayer.OnCompletionListener,		
		MediaPlayer.OnErrorListener {

	/**
	 * Player states; start() accepts only UNINITED or STOPPED, and seek() and getPlayPosition()
	 * act only in PLAYING or PAUSED.
	 */
	static final int MEDIAPLAYER_STATE_UNINITED = 0;

	static final int MEDIAPLAYER_STATE_PLAYING =1;

	static final int MEDIAPLAYER_STATE_PAUSED =2;

	static final int MEDIAPLAYER_STATE_STOPPED=3;

	static final int MEDIAPLAYER_STATE_ERROR =4;

	/**
	 * Poll interval in ms near the end of the file; far from the end updateProgress waits 1000 ms
	 * between polls instead.
	 */
	private final int MEDIA_STATUS_POLL_INTERVAL = 200;
	
	MediaPlayer player;

	int pollInterval;

	int state;

	/**
	 * Length in ms, read after prepare(); updateProgress and onError compare the play position
	 * against it.
	 */
	int duration;

	/**
	 * Kept open while the player reads from its descriptor; closed by stopPlayer or when
	 * preparation fails.
	 */
	private FileInputStream fileStream;
	
	private CallStateListener listener;
	
	private String path;
	
	/**
	 * Passed as the third argument of AudioRouter.updateOutput on each start and resume.
	 */
	private boolean looping;

	/**
	 * Created on the constructing thread, so both timer tasks run on that thread's Looper.
	 */
	Handler handler;
	
	/**
	 * Delayed start posted when the router asks for a wait before output is ready; cleared by
	 * stopPlaybackTimer.
	 */
	private Runnable playbackTimer;
	
	Runnable progressTimer;

	/**
	 * Constructor which configures the initial parameters
	 * 
	 * @param momf
	 *            File name for playback, relative to the application's files
	 *            directory.
	 * @param iFormat
	 *            Media format (0, 1, 3 or 4); other values are reported as
	 *            invalid.
	 * @param eventCallBack
	 *            Media play back and other event callback indications.
	 * @param loop
	 *            Passed to the audio router whenever output is set up.
	 */
	public AudioPlayer(String momf, int iFormat,
			CallStateListener eventCallBack, boolean loop) {
		// Resolves the file name under the application's private files directory.
		this.path = CM_App.getInstance().getApplicationContext().getFilesDir().getPath() + "/" + momf;
		looping = loop;
		initialize(iFormat, eventCallBack);
	}
	
	public AudioPlayer(String appName, String momf, int iFormat,
			CallStateListener eventCallBack, boolean loop) {
		// Here appName is used directly as the directory prefix instead of the files directory.
		this.path = appName + "/" + momf;
		looping = loop;
		initialize(iFormat, eventCallBack);
	}

	private void notifyProgress(int state, int progress) {
		if (listener != null) {
			listener.onStateChanged(state, progress);
		}
	}

	private void initialize(int iFormat, CallStateListener callback) {
		Logger.logInfo(
				23,
				"******* CM_MediaPlayer::Create()");
		
		handler = new Handler();
		listener = callback;
		pollInterval = MEDIA_STATUS_POLL_INTERVAL;
		fileStream = null;

		switch (iFormat) {
		case 0:
		case 1:
		case 3:
		case 4:
			break;
		default:
			Logger.logError(
					23,
					"Invalid Media Format - Setting to Default", new Object[0]);
		}

		state = MEDIAPLAYER_STATE_UNINITED;
		duration = 0;
	}

	/**
	 * Run by PlaybackStartTask after the router's delay; it does what start() does at once when
	 * the delay is 0.
	 */
	static void startPlayer(AudioPlayer outer) {
		outer.player.start();
		outer.startProgressTimer();
	}
	
	/**
	 * Returns a value representing the current play position in milliseconds
	 * 
	 * @return Time position.
	 */
	final int getPlayPosition() {
		// Outside PLAYING and PAUSED, or if the player throws, the position reported is 0.
		int pos = 0;

		if (state != MEDIAPLAYER_STATE_PLAYING
				&& state != MEDIAPLAYER_STATE_PAUSED) {
			Logger.logError(
					23,
					"GetCurrentPlayPos - Invalid Media State", new Object[0]);

		} else {
			try {
				pos = player.getCurrentPosition();
			} catch (Exception err) {
				Logger.logError(23, "error: " + err.toString(), new Object[0]);
			}
		}

		return pos;
	}

	private void notifyState(int errorCode) {
		if (listener != null) {
			listener.onErrorCode(errorCode);
		}
	}

	/**
	 * With duration 5000: at position 3000 (below 4000) the next poll is in 1000 ms; at 4200 polls
	 * come every 200 ms; at 5200 (5000 + 200 or more) handleEnd ends play back.
	 */
	static void updateProgress(AudioPlayer outer) {
		int interval = outer.pollInterval;

	if (outer.state == MEDIAPLAYER_STATE_PLAYING) {
			int iPos = outer.getPlayPosition();
	
			// Positions below the poll interval (200 ms) are not reported, so the first polls
			// after a start send nothing.
			if (iPos >= outer.pollInterval) {
				outer.notifyProgress(
						0,
						iPos);
			}

			if (iPos < (outer.duration - 1000)) {
				interval = 1000;
			} else if (iPos >= (outer.duration + 200)) {
				outer.handleEnd();
			}
		}
		
		// Reposts itself in every state, so polling continues until stopProgressTimer removes the
		// task.
		outer.handler.postDelayed(outer.progressTimer, interval);
	}
	
	/**
	 * Reports the end as progress (1, 0). stopPlayer is skipped in STOPPED, which onCompletion
	 * sets, so a completed player is kept for the next start().
	 */
	final void handleEnd() {
		if (player != null) {
			notifyProgress(1, 0);
			if (state != MEDIAPLAYER_STATE_STOPPED) {
					stopPlayer();
			}
		}
	}
	
	private void startPlaybackTimer(int delay) {
		// The task is reused; removing its pending post first keeps at most one delayed start
		// queued.
		if (playbackTimer == null) {
			playbackTimer = new PlaybackStartTask(this);
		}
		else {
			handler.removeCallbacks(playbackTimer);
		}
		
		handler.postDelayed(playbackTimer, delay);
		
		Logger.logInfo(23, "AudioPlayer - StartPlaybackTimer Called.");
	}
	
	private void stopPlayer() {
		Logger.logInfo(23, "CM_MediaPlayer::StopPlayer");

		try {
			stopPlaybackTimer();

			// Only an active, paused or completed player is torn down; other states just log.
			if (state == MEDIAPLAYER_STATE_PLAYING
					|| state == MEDIAPLAYER_STATE_PAUSED
					|| state == MEDIAPLAYER_STATE_STOPPED) {
				int old = state;
				// Set to UNINITED before release so that start() can build a new player
				// afterwards, even if a later step throws.
				state = MEDIAPLAYER_STATE_UNINITED;

				if (player != null) {
					player.stop();
					player.release();
				}
				
				player = null;

				// onCompletion already scheduled the close when it set STOPPED, so it is not
				// scheduled a second time.
				if (old != MEDIAPLAYER_STATE_STOPPED) {
					AudioRouter.getInstance().scheduleCloseOutput();
				}

				stopProgressTimer();

				if (fileStream != null) {
					fileStream.close();
					fileStream = null;
				}

				EventTask.isTracing();
				Logger.logInfo(23, "Media Player Stopped...");

			} else {
				Logger.logInfo(23, "Media Player Stopped...");
			}

		} catch (Exception err) {
			state = MEDIAPLAYER_STATE_UNINITED;
			Logger.logError(23, "error: " + err.toString(), new Object[0]);
		}
	}
	
	private void stopPlaybackTimer() {
		Logger.logInfo(23, "AudioPlayer - StopPlaybackTimer Called");

		if (playbackTimer != null && handler != null) {
			handler.removeCallbacks(playbackTimer);
			playbackTimer = null;
		}
	}
	
	/**
	 * The first poll runs after 100 ms; removing any pending post first keeps a single
	 * ProgressTask in the queue.
	 */
	final void startProgressTimer() {
		if (progressTimer == null) {
			progressTimer = new ProgressTask(this);
		}
		else {
			handler.removeCallbacks(progressTimer);
		}

		handler.postDelayed(progressTimer, 100L);
		
		Logger.logInfo(23, "AudioPlayer - StartTimer Called. m_StatusReportInterval = " + pollInterval);
	}
	
	private void stopProgressTimer() {
		Logger.logInfo(23, "AudioPlayer - StopTimer Called");

		if (progressTimer != null && handler != null) {
			handler.removeCallbacks(progressTimer);
			progressTimer = null;
		}
	}
	
	/**
	 * Stops the play back, releases the player and drops the listener and
	 * handler.
	 */
	public final synchronized void release() {
		// After this the handler is null, so the player must not be started again.
		stopPlayer();
		listener = null;
		handler = null;
	}
	
	/**
	 * Pauses the media file play back.
	 * 
	 * @param outputSpkr
	 *            If true, closing of the current audio output is scheduled.
	 */
	public final synchronized void pause(boolean outputSpkr) {
		Logger.logInfo(23, "CM_MediaPlayer::Pause");

		try {
			// Cancels a delayed start so a pending PlaybackStartTask cannot start the player after
			// the pause.
			stopPlaybackTimer();
			
			if (state == MEDIAPLAYER_STATE_PLAYING) {
				state = MEDIAPLAYER_STATE_PAUSED;
				// With a delayed start still pending, the state is PLAYING but the player has not
				// started, so pause() is called only when it really plays.
				if(player.isPlaying())
				{
				   player.pause();
				}
			}
			stopProgressTimer();
			
			if (outputSpkr) {
				AudioRouter.getInstance().scheduleCloseOutput();
			}

			EventTask.isTracing();

		} catch (Exception err) {
			Logger.logError(23, "error: " + err.toString(), new Object[0]);
		}
	}

	/**
	 * Seeks to the specified time position.
	 * 
	 * @param position
	 *            The desired position in milliseconds.
	 * @return True if the operation is successful.
	 */
	public final synchronized boolean seek(int position) {
		boolean result = false;

		EventTask.isTracing();

		// Example: with duration 5000, position 7000 is clamped to 4900 and -50 to 0 before
		// seekTo.
		if ((state == MEDIAPLAYER_STATE_PLAYING)
				|| (state == MEDIAPLAYER_STATE_PAUSED)) {
			try {
				if (position >= player.getDuration()) {
					position = player.getDuration() - 100;
				}

				if (position < 0) {
					position = 0;
				}

				player.seekTo(position);
				EventTask.isTracing();

			} catch (Exception err) {
				EventTask.isTracing();
				return result;
			}
			EventTask.isTracing();
			result = true;
		} else {
			EventTask.isTracing();
		}

		return result;
	}
	
	/**
	 * Instructs the platform specific player to play the media file
	 * 
	 * @param startPosition
	 *            Sets the time position.
	 * @param outputSpkr
	 *            Passed to the audio router when the output is set up.
	 * @return True if the operation is successful, otherwise false.
	 */
	public final synchronized boolean start(int startPosition, boolean outputSpkr) {
		boolean result = false;

		Logger.logInfo(
				23,
				"******* CM_MediaPlayer::Start() - " + startPosition);

		// Calls in PLAYING, PAUSED or ERROR are refused with error code 5.
		if (state == MEDIAPLAYER_STATE_UNINITED
				|| state == MEDIAPLAYER_STATE_STOPPED) {
			try {
				// A non-zero return is the delay in ms before the player may start.
				int delay = AudioRouter.getInstance().updateOutput(outputSpkr,
						true, looping);

				// A player kept after completion is reused without being prepared again.
				if (player == null) {
					try {
						player = new MediaPlayer();
						fileStream = new FileInputStream(path);
						player.setDataSource(fileStream.getFD());
						player.setAudioStreamType(AudioRouter.getInstance()
								.getVolumeState());
						player.prepare();
						duration = player.getDuration();
						// UNINITED marks a successful prepare, letting the check below go on to
						// start play back.
						state = MEDIAPLAYER_STATE_UNINITED;
					} catch (Exception err) {
						Logger.logError(23, "error: " + err.toString(), new Object[0]);
						try {
							// ERROR makes the check below schedule the output close and report
							// code 6.
							state = MEDIAPLAYER_STATE_ERROR;
							if (fileStream != null) {
								fileStream.close();
							}
							fileStream = null;

							if (player != null) {
								player.release();
							}
							
							player = null;
							
						} catch (Exception err1) {
							Logger.logError(23, "error: " + err1.toString(), new Object[0]);
						}
					}
				}

				if (state != MEDIAPLAYER_STATE_UNINITED
						&& state != MEDIAPLAYER_STATE_STOPPED) {
					AudioRouter.getInstance().scheduleCloseOutput();

					Logger.logError(23,
							"Player Init Error", new Object[0]);

					notifyState(6);
				} else {
					player.setOnErrorListener(this);
					player.setOnCompletionListener(this);

					// Set before seek() because seek() acts only in PLAYING or PAUSED.
					state = MEDIAPLAYER_STATE_PLAYING;

					if (startPosition > 0) {
						seek(startPosition);
					}

					// With no delay play back and polling start now; otherwise startPlayer does
					// both once the timer fires.
					if (delay == 0) {
						player.start();
						
						startProgressTimer();
					}
					else {
						startPlaybackTimer(delay);
					}
					
					EventTask.isTracing();

					result = true;
				}

			} catch (Exception err) {
				// Any exception during output setup or start is reported as error code 5.
				notifyState(5);

				Logger.logError(23, "error: " + err.toString(), new Object[0]);
			}

		} else {
			notifyState(5);

			Logger.logError(
					23,
					"startPlay - Invalid Media State", new Object[0]);
		}

		return result;
	}

	/**
	 * Resumes the play back of a paused media file.
	 * 
	 * @param outputSpkr
	 *            Passed to the audio router when the output is set up.
	 */
	public final synchronized void resume(boolean outputSpkr) {
		Logger.logInfo(23, "CM_MediaPlayer::Resume");

		// Only a paused player can resume; other states only log.
		if (state != MEDIAPLAYER_STATE_PAUSED) {
			Logger.logError(23,
					"Player Resume - Invalid Media State", new Object[0]);

		} else {
			try {
				int delay = AudioRouter.getInstance().updateOutput(outputSpkr,
						true, looping);

				// PLAYING is set before a delayed start so that pause() can cancel it.
				state = MEDIAPLAYER_STATE_PLAYING;

				if (delay == 0) {
					player.start();				
					startProgressTimer();
				}
				else {
					startPlaybackTimer(delay);
				}
				
				EventTask.isTracing();

			} catch (Exception err) {
				Logger.logError(23, "error: " + err.toString(), new Object[0]);
			}
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		Logger.logInfo(23, "onCompletion called");
		// STOPPED keeps handleEnd from releasing the player and keeps stopPlayer from scheduling
		// the output close a second time.
		state = MEDIAPLAYER_STATE_STOPPED;
		stopProgressTimer();
		AudioRouter.getInstance().scheduleCloseOutput();
		handleEnd();
		
		EventTask.isTracing();
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.logError(23, "onError--->   what:" + what + "    extra:" + extra, new Object[0]);
		
		if (player != null) {
			// An error within 200 ms of the end counts as completion: with duration 5000, position
			// 4850 gives 5050, so handleEnd runs; at 3000 the error is reported as code 5 and the
			// player stopped.
			if ((player.getCurrentPosition() + 200) >= duration) {
				handleEnd();
			}
			else {
				notifyState(5);
				stopPlayer();
			}
		}
		
		// Returning true tells MediaPlayer the error is handled, so it does not also call
		// onCompletion.
		return true;
	}
}
