/*
 * Drives one audio player for a playback activity and keeps the device in step with it: a wake
 * lock and the proximity sensor follow the play state, and a message handler defers stops, dialogs
 * and screen changes. Play commands create, pause or release the AudioPlayer and then set the
 * state through setPlayState, which also reports each change to the RecorderViewCallback. The
 * player calls back through onPlayerEvent and onError, audio routing through onEnabled, and
 * call-state changes through onSelected. playFile has to run before playback can start, since
 * startPlayer2 does nothing in state 0, and releaseResources drops the wake lock, sensor, player
 * and handler.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.WindowManager;

import com.lanrerex.integration.StateCallback;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.audio.AudioPlayer;
import com.lanrerex.integration.audio.AudioRouter;
import com.lanrerex.integration.diagnostics.DebugLog;

/**
 * Playback state controller for a playback activity.
 * 
 */
public final class PlaybackController implements SelectionCallback,
    StateCallback {
  private Activity activity = null;
  /**
   * Values as set by the code: 0 with no file name, 1 after playFile or after stopPlayer2 with a
   * file name, 2 after a start or resume, 3 after pausePlayer2 with a file name, 4 while suspended
   * by suspendPlayback.
   */
  private int state;
  /**
   * State restored by onCallEnded once the call is over; written only when suspendPlayback runs
   * from a state other than 4.
   */
  private int savedState;

  int pendingState;

  private final int pollDelayMs = 200;
  private String filePath;
  private String fileName;
  private int startPosition;

  private AudioPlayer player = null;
  private RecorderViewCallback listener = null;
  /**
   * Set by onChanged; while true, enableProximitySensor turns the sensor off instead of
   * registering it.
   */
  private boolean buffering = false;
  /**
   * Cleared by onChanged to keep the proximity sensor off; it also decides whether toggleSpeaker
   * stores the new speaker setting.
   */
  private boolean autoRotate = true;
  /**
   * When true the proximity sensor is never registered, because enableProximitySensor only
   * registers in the non-speaker branch.
   */
  private final boolean speakerMode;

  private PowerManager.WakeLock wakeLock = null;
  private SensorManager sensorManager = null;
  private Sensor proximitySensor = null;
  private SensorEventListener sensorListener = null;

  /**
   * true while the screen is turned off
   */
  boolean screenDimmed = false;

  /**
   * Sets whether the screen should be turned on or off
   * 
   * @param turnOn whether to turn the screen on or off
   */
  void setScreenOn(final boolean turnOn) {
    final WindowManager.LayoutParams lp;

    // Screen off is done by setting the window alpha to 0, not by changing the power state;
    // screenDimmed lets each direction run once, so repeated calls only log.
    if (turnOn) {
      if (screenDimmed) {
        screenDimmed = false;
        lp = this.activity.getWindow().getAttributes();
        lp.alpha = 1F;
        this.activity.getWindow().setAttributes(lp);
        this.listener.setMuted(true);
        DebugLog.logInfo(6, "turnScreenOn");
      } else {
        DebugLog.logDebug(6, "turnScreenOn ignored");
      }
    } else {
      if (!screenDimmed) {
        screenDimmed = true;
        lp = this.activity.getWindow().getAttributes();
        lp.alpha = 0F;
        this.activity.getWindow().setAttributes(lp);
        this.listener.setMuted(false);
        DebugLog.logInfo(6, "turnScreenOff");
      } else {
        DebugLog.logDebug(6, "turnScreenOff ignored");
      }
    }
  }

  /**
   * Entering state 2 takes the wake lock and starts the proximity sensor; any other state releases
   * the lock and stops the sensor, which also restores the screen; the listener is told in every
   * case.
   */
  private void setPlayState(final int playState) {
    this.state = playState;

    if (this.state == 2) {
      if (this.wakeLock != null && !this.wakeLock.isHeld())
        this.wakeLock.acquire();

      this.enableProximitySensor();
    } else {
      if (this.wakeLock != null && this.wakeLock.isHeld())
        this.wakeLock.release();

      this.disableProximitySensor();
    }

    this.listener.onPlaybackStateChanged(playState);
  }

  /**
   * Skips the dialog once the activity is finishing.
   */
  final void showDialogSafely(final int id) {
    if (!this.activity.isFinishing())
      this.activity.showDialog(id);
  }

  /**
   * Builds the AudioPlayer from the stored file fields, using the name-only constructor when
   * filePath is null. On failure dialog 144 is shown and the player field keeps its old value,
   * which each caller has already nulled or found null.
   */
  private void createPlayer2() {
    try {
      if (this.filePath != null)
        this.player =
            new AudioPlayer(this.filePath, this.fileName, this.startPosition, this, this.speakerMode);
      else
        this.player = new AudioPlayer(this.fileName, this.startPosition, this, this.speakerMode);
    } catch (final Exception ex) {
      DebugLog.logInfo(6, "Error in createPlayer()" + ex.getMessage());
      this.showDialogSafely(144);
    }
  }

  /**
   * Drops queued what=1 (deferred stop) and what=2 (delayed dialog 146) messages; what=3 screen
   * messages are left to disableProximitySensor. The null check covers the handler cleared by
   * releaseResources.
   */
  private void cancelPendingMessages() {
    if (this.handler != null) {
      if (this.handler.hasMessages(2))
        this.handler.removeMessages(2);
      if (this.handler.hasMessages(1))
        this.handler.removeMessages(1);
    }
  }

  /**
   * Suspends the audio player (interrupted by a call)
   */
  private void suspendPlayback() {
    // Cancelling first keeps a queued stop or dialog from acting on the suspended player.
    this.cancelPendingMessages();
    // A second suspension keeps the first saved state. pausePlayer2 runs before the read, so from
    // state 2 with a file loaded it sets state 3 and savedState becomes 3; the player is also
    // released, so a later resume builds a new one.
    if (this.state != 4) {
      this.pausePlayer2(true, true);
      this.savedState = this.state;
    }

    this.setPlayState(4);
    // Both registrations are dropped here; onCallEnded adds back the one it needs.
    AudioRouter.getInstance().removeListener(this);
    VnoteManager.getInstance().removeListener(this);
  }

  /**
   * Called when the call state returns to idle; keeps the player suspended
   * while the user is still in a voice call, otherwise restores the play state.
   */
  private void onCallEnded() {
    // Still in a call: suspend again, show dialog 146 after 800 ms, and register again with
    // VnoteManager, which suspendPlayback has just unregistered. suspendPlayback also cleared any
    // earlier what=2, so only one delayed dialog is queued.
    if (VnoteManager.isUserInVoiceCall()) {
      this.suspendPlayback();
      this.handler.sendEmptyMessageDelayed(2, 800L);
      VnoteManager.getInstance().addListener(this);
    } else {
      if (!this.activity.isFinishing()) {
        this.activity.removeDialog(146);
      }
      this.handler.removeMessages(2);
      VnoteManager.getInstance().removeListener(this);
      AudioRouter.getInstance().setListener(this);
      AudioRouter.getInstance().notifyPathChanged(CM_App.isActive());
      // Coming out of suspension restores the saved state; otherwise the current state is applied
      // again so the wake lock and sensor match it.
      if (this.state == 4)
        this.setPlayState(this.savedState);
      else
        this.setPlayState(this.state);
    }
  }

  private void enableProximitySensor() {
    // In landscape, with the sensor flag cleared by onChanged, or while buffering, the sensor is
    // turned off instead.
    if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        || !this.autoRotate || this.buffering)
      this.disableProximitySensor();
    else if (!this.speakerMode) {
      // The lookup runs only while both are null: on a device with no proximity sensor
      // getDefaultSensor returns null, the manager stays set, the lookup is not repeated, and no
      // listener is registered.
      if (this.sensorManager == null && this.proximitySensor == null) {
        this.sensorManager =
            (SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
      }
      if (this.sensorManager != null && this.proximitySensor != null) {
        if (this.sensorListener != null)
          // drop the listener registered before
          this.disableProximitySensor();

        this.sensorListener = new ProximitySensorListener(this);
        this.sensorManager.registerListener(this.sensorListener, this.proximitySensor,
            SensorManager.SENSOR_DELAY_UI);
      }
    }
  }

  private void disableProximitySensor() {
    if (!this.speakerMode && this.sensorManager != null && this.proximitySensor != null
        && this.sensorListener != null) {
      this.sensorManager.unregisterListener(this.sensorListener);
      this.sensorListener = null;
    }
    // This runs in speaker mode too: any queued what=3 screen change is dropped and the screen is
    // restored, so the window is not left dark after the sensor is turned off.
    this.handler.removeMessages(3);
    this.setScreenOn(true);
  }

  /**
   * Constructor of the class
   * 
   * @param parent the activity
   * @param playListener the progress listener
   * @param speakerMode play sound in speaker mode if true, play sound in earphone mode if false
   */
  public PlaybackController(final Activity parent, final RecorderViewCallback playListener,
      final boolean speakerMode) {
    this.activity = parent;
    this.listener = playListener;
    this.speakerMode = speakerMode;
    this.state = 0;

    final PowerManager pm = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
    if (pm != null && this.wakeLock == null) {
      this.wakeLock =
          pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
              "CM_VnotePlayer");
      // Not reference counted, so one release() frees the lock however many times acquire() ran;
      // setPlayState checks isHeld before each call.
      this.wakeLock.setReferenceCounted(false);
    }
  }

  /**
   * disableProximitySensor uses the handler, so the handler is nulled last; afterwards the
   * controller holds no player, lock, sensor or handler.
   */
  public void releaseResources() {
    if (this.wakeLock != null) {
      this.wakeLock.release();
      this.wakeLock = null;
    }
    this.disableProximitySensor();
    if (this.player != null) {
      this.player.release();
      this.player = null;
    }
    this.sensorManager = null;
    this.proximitySensor = null;
    this.sensorListener = null;
    this.handler = null;
  }

  // ///////////////////////////////////////////////////////////////////////
  // Implements SelectionCallback interface
  // ///////////////////////////////////////////////////////////////////////
  @Override
  public void onSelected(final int selection) {
    DebugLog.logDebug(6, "onPhoneStateChanged: " + selection);

    // Only selection 0 is acted on, through onCallEnded; other values are only logged.
    switch (selection) {
      case 0: {
        this.onCallEnded();
        break;
      }

      default:
        break;
    }
  }

  @Override
  public void onPlayerEvent(final int event, final int value) {
    switch (event) {
      case 0: {
        this.listener.onPositionChanged(value);
        break;
      }
      // Event 1 reports error 0 and posts what=1 with no delay, so stopPlayer2 runs on a later
      // turn of the handler's looper rather than inside the player's callback.
      case 1: {
        this.listener.showError(0);
        final Message message = Message.obtain();
        message.what = 1;
        this.handler.sendMessageDelayed(message, 0L);
        break;
      }
      default:
        break;
    }
  }

  // ///////////////////////////////////////////////////////////////////////
  // Implements StateCallback interface
  // ///////////////////////////////////////////////////////////////////////
  /**
   * Stores the new buffering and sensor flags and forwards them to the listener.
   * 
   * @param flagEnabled whether the player is buffering
   * @param enableSensor whether the proximity sensor may be used
   */
  @Override
  public void onChanged(final boolean flagEnabled, final boolean enableSensor) {
    // The flags take effect the next time enableProximitySensor runs, for example from
    // setPlayState(2); a listener that is already registered is not removed here.
    this.buffering = flagEnabled;
    this.autoRotate = enableSensor;
    if (this.listener != null) {
      this.listener.setMutedWithFlag(flagEnabled, enableSensor);
    }
  }

  // ///////////////////////////////////////////////////////////////////////
  // Implements StateCallback interface end
  // ///////////////////////////////////////////////////////////////////////

  /**
   * Checks a play position against the player
   * 
   * @param position play position
   */
  public boolean isPositionValid(final int position) {
    // With no player every position is reported invalid.
    return this.player != null ? this.player.isPositionValid(position) : false;
  }

  /**
   * Reuses or builds the player, then takes listener.getMode() as a position: if the player
   * accepts it playback resumes, otherwise play restarts from it. The state becomes 2 unless
   * play() returns false.
   */
  public void resumePlayer() {
    try {
      if (this.player == null)
        this.createPlayer2();

      if (this.player != null) {
        final int touchMode = this.listener.getMode();
        if (this.player.isPositionValid(touchMode)) {
          this.player.resume(CM_App.isActive());
        } else {
          if (!this.player.play(touchMode, CM_App.isActive()))
            return;
        }
      }
    } catch (final Exception ex) {
      DebugLog.logInfo(6, "Exception thrown in pausePlayer(): " + ex.getMessage());
    }
    this.setPlayState(2);
  }

  /**
   * Command 2 suspends, 3 runs the call-ended path, 4 applies the current state again (wake lock,
   * sensor and listener update), and 5 cancels deferred messages and stops.
   */
  public void handleCommand(final int cmdId) {
    switch (cmdId) {
      case 2: {
        this.suspendPlayback();
        break;
      }
      case 3: {
        this.onCallEnded();
        break;
      }
      case 4: {
        this.setPlayState(this.state);
        break;
      }
      case 5: {
        this.cancelPendingMessages();
        this.stopPlayer2();
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * Releases the player outright, so a later start builds a new one; the state falls to 1 when a
   * file name is kept, else 0.
   */
  public void stopPlayer2() {
    try {
      if (this.player != null) {
        this.player.release();
        this.player = null;
      }
    } catch (final Exception ex) {
      DebugLog.logInfo(6, "Exception thrown in stopPlayer(): " + ex.getMessage());
    }
    this.setPlayState(this.fileName != null ? 1 : 0);
  }

  /**
   * release=true frees the player, as suspendPlayback does, so the next resume builds a new one
   * from the stored file fields; otherwise the player pauses in place and save is passed on.
   * States 4 and 0 are left as they are, so a pause never overwrites a suspension.
   */
  public void pausePlayer2(final boolean release, final boolean save) {
    try {
      if (this.player != null) {
        if (release) {
          this.player.release();
          this.player = null;
        } else {
          this.player.pause(save);
        }
      }
    } catch (final Exception ex) {
      DebugLog.logInfo(6, "Exception thrown in pausePlayer(): " + ex.getMessage());
    }
    if (this.state != 4 && this.state != 0) {
      this.setPlayState(this.fileName != null ? 3 : 0);
    }
  }

  @Override
  public void onError(final int errorCode) {
    DebugLog.logError(6, "OnAudioPlayerError - ErrorType =" + errorCode);
    // Every error stops the player; code 6 then shows dialog 145, and any other code goes to the
    // listener's showError.
    switch (errorCode) {
      case 6: {
        this.stopPlayer2();
        this.showDialogSafely(145);
        break;
      }
      default: {
        this.stopPlayer2();
        this.listener.showError(errorCode);
        break;
      }
    }
  }

  /**
   * @see android.os.Handler
   */
  Handler handler;

  {
    // Instance initializers run before the constructor body, so the handler exists before any
    // method can use it.
    this.handler = new PlaybackControllerHandler(this);
  }

  /**
   * 
   * @param filePath the path of the vnote file
   * @param fileName the name of the vnote file
   * @param startPosition position to start playing here
   */
  public void playFile(final String filePath, final String fileName, final int startPosition) {
    if (this.player != null) {
      // The old player is released before createPlayer2 builds the new one.
      this.player.release();
      this.player = null;
    }
    // The fields are stored before createPlayer2 because it reads them; state 1 leaves the actual
    // play to startPlayer2.
    this.filePath = filePath;
    this.fileName = fileName;
    this.startPosition = startPosition;

    this.createPlayer2();

    this.setPlayState(1);
  }

  @Override
  public void onEnabled(final boolean enable) {
    // Acted on only while playing: enable=true pauses and keeps the player, false routes the audio
    // again with the speaker setting and rechecks the sensor. In other states the router is only
    // told the current path.
    if (this.player != null && this.state == 2) {
      if (enable) {
        this.pausePlayer2(false, true);
      } else {
        AudioRouter.getInstance().routeAudio(CM_App.isActive(), false, this.speakerMode);
        this.enableProximitySensor();
      }
    } else {
      AudioRouter.getInstance().notifyPathChanged(CM_App.isActive());
    }
  }

  public void toggleSpeaker() {
    // The new setting is the inverse of CM_App.isActive(); while playing it is applied to the
    // output, otherwise it is only announced to the router.
    final boolean useSpeaker = !CM_App.isActive();
    if (this.player != null && this.state == 2) {
      AudioRouter.getInstance().setSpeakerRouting(AudioRouter.getInstance().getOutputDevice(),
          useSpeaker);
      this.enableProximitySensor();
    } else {
      AudioRouter.getInstance().notifyPathChanged(useSpeaker);
    }

    if (this.autoRotate) {
      CM_App.setActive(useSpeaker);
    }
  }

  public void togglePlayback() {
    // State 2 pauses without releasing the player, 3 resumes, and any other state goes through
    // startPlayer2, which ignores 0 and 4.
    if (this.state == 2)
      this.pausePlayer2(false, true);
    else if (this.state == 3)
      this.resumePlayer();
    else
      this.startPlayer2();
  }

  public int getPlayState() {
    return this.state;
  }

  /**
   * Returns true, stopping the key's propagation, only when a player exists; without one nothing
   * is changed.
   */
  public boolean rewind() {
    boolean stopPropagation = false;
    if (this.player != null) {
      AudioRouter.getInstance().increaseVolume();
      stopPropagation = true;
    }
    return stopPropagation;
  }

  /**
   * Same rule as rewind, with the volume stepped the other way.
   */
  public boolean fastForward() {
    boolean stopPropagation = false;
    if (this.player != null) {
      AudioRouter.getInstance().decreaseVolume();
      stopPropagation = true;
    }
    return stopPropagation;
  }

  public void startPlayer2() {
    try {
      // Ignored in states 2, 4 and 0; from 3 it resumes, and from 1 it builds a player if needed
      // and plays from listener.getMode().
      if (this.state != 2
          && this.state != 4
          && this.state != 0) {
        if (this.state == 3) {
          this.resumePlayer();
        } else {
          if (this.player == null)
            this.createPlayer2();
          if (this.player == null || this.player.play(this.listener.getMode(), CM_App.isActive()))
            this.setPlayState(2);
        }
      }
    } catch (final Exception ex) {
      DebugLog.logInfo(6, "Error in startPlayer()" + ex.getMessage());
    }
  }

  public boolean isBuffering() {
    return this.buffering;
  }

  public boolean isSensorEnabled() {
    return this.autoRotate;
  }

  public boolean isScreenDimmed() {
    return this.screenDimmed;
  }
}
