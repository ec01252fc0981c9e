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
import android.view.Window;
import android.view.WindowManager;

import com.lanrerex.integration.CallStateListener;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.audio.AudioPlayer;
import com.lanrerex.integration.audio.AudioRouter;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

/**
 * This class controls playback, playing back a CM_AudioPlayer.
 * It manages starting/stopping/pausing, and disabling the phone's display
 * when the screen is brought to the user's ear.
 */
public final class VnotePlayer implements OnIndexSelectedListener, CallStateListener
{
  private final VnotePlayerListener listener;
  /**
   * Player state codes. Only 2 holds the wake lock and the proximity sensor. 3 makes
   * togglePlayback resume. Only pauseForCall sets 4, and resumeAfterCall leaves it.
   */
  private int state;
  int accuracy;
  /**
   * True while the window alpha is 0. ProximityListener reads it to decide which screen message to
   * queue.
   */
  boolean hidingActivity = false;

  private final int pollInterval = 200;
  private Activity activity;
  private AudioPlayer engine = null;
  private String recipientAddress;
  private int recipientType;
  private String recipientName;
  /**
   * Saved by pauseForCall after pausePlayer2 has already changed the state, so it holds 3 or 0
   * there, never 2.
   */
  private int previousState;
  private boolean earpieceOn = false;
  /**
   * Starts true so registerProximity can register before the first onNetworkChanged report.
   */
  private boolean speakerphoneOn = true;
  private PowerManager.WakeLock wakeLock = null;
  private SensorManager sensorManager = null;
  private Sensor proximitySensor = null;
  private SensorEventListener proximityListener = null;
  private final boolean ignoreProximity;

  /**
   * Message codes are 1 (stop), 2 (show dialog 146) and 3 (screen on or off). release() sets this
   * to null, so nothing may post after release.
   */
  Handler handler = new PlayerHandler(this);


  /**
   * ctor
   */
  public VnotePlayer(Activity activity, VnotePlayerListener lis,
      boolean ignProximity)
  {
    this.activity = activity;
    listener = lis;
    ignoreProximity = ignProximity;
    state = 0;

    //----- wake lock work
    PowerManager pm =
        (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
    if (pm != null && wakeLock == null)
    {
      // The dim lock keeps the screen from sleeping during playback. ON_AFTER_RELEASE keeps it lit
      // a little longer once the lock is released.
      int flags = PowerManager.SCREEN_DIM_WAKE_LOCK |
          PowerManager.ON_AFTER_RELEASE;
      wakeLock = pm.newWakeLock(flags, "CM_VnotePlayer");
      // Not reference counted, so one release() undoes any number of acquire() calls. setState
      // also checks isHeld before each call.
      wakeLock.setReferenceCounted(false);
    }
  }


  /**
   * This method will turn the screen on or off.
   */
  void setScreenOn(boolean on)
  {
    // Hides the activity by making the window fully transparent. hidingActivity makes each
    // direction idempotent, so the listener hears only real changes.
    if (on)
    {
      if (hidingActivity)
      {
        hidingActivity = false;
        final Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1.0f;
        window.setAttributes(params);
        listener.setScreenState(true);
        Logger.logInfo(6, "turnScreenOn");
      }
      else
      {
        Logger.logDebug(6, "turnScreenOn ignored");
      }
    }
    else
    {
      if (!hidingActivity)
      {
        hidingActivity = true;
        final Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.0f;
        window.setAttributes(params);
        listener.setScreenState(false);
        Logger.logInfo(6, "turnScreenOff");
      }
      else
      {
        Logger.logDebug(6, "turnScreenOff ignored");
      }
    }
  }


  /**
   * Change state
   *
   * @param newState
   *          new player state
   */
  private void setState(int newState)
  {
    state = newState;
    // Every state except 2 drops the wake lock and the sensor. Calling setState(state) re-applies
    // the proximity rules for the current audio route.
    if (state == 2)
    {
      // Acquire wakelock while playing back
      if (wakeLock != null && !wakeLock.isHeld())
      {
        wakeLock.acquire();
      }

      registerProximity();
    }
    else
    {
      // Remove wakelock while not playing back
      if (wakeLock != null && wakeLock.isHeld())
      {
        wakeLock.release();
      }

      unregisterProximity();
    }

    // Called on every setState, including ones that keep the same state.
    listener.onStateChanged2(newState);
  }


  /**
   * This will show the given dialog unless the activity is finishing.
   *
   * @param dialogId
   *          - id of the dialog to show
   */
  final void showErrorDialog(int dialogId)
  {
    // Skipped while finishing, so no dialog is attached to a window that is going away.
    if (!activity.isFinishing())
    {
      activity.showDialog(dialogId);
    }
  }


  /**
   * This will create the CM_AudioPlayer object
   */
  private void createPlayer2()
  {
    // A failure leaves engine unchanged and shows dialog 144. Callers test engine for null
    // afterwards.
    try
    {
      // A null name selects the constructor that takes no name.
      if (recipientName != null)
      {
        engine = new AudioPlayer(recipientName, recipientAddress,
            recipientType, this, ignoreProximity);
      }
      else
      {
        engine = new AudioPlayer(recipientAddress,
            recipientType, this, ignoreProximity);
      }
    }
    catch (Exception e)
    {
      Logger.logInfo(6, "Error in createPlayer()"
          + e.getMessage());
      showErrorDialog(144);
    }
  }


  /**
   * Cancel any pending messages
   */
  private void clearPendingMessages()
  {
    // Cancel any pending messages
    if (handler != null)
    {
      // Drops a queued stop (1) and a queued call dialog (2). Proximity screen messages (3) stay
      // queued.
      if (handler.hasMessages(2))
      {
        handler.removeMessages(2);
      }

      if (handler.hasMessages(1))
      {
        handler.removeMessages(1);
      }
    }
  }


  /**
   * Pause the player because a phone call has started.
   */
  private void pauseForCall()
  {
    // Cleared first so that a queued stop cannot run later and overwrite state 4 with 1 or 0.
    clearPendingMessages();

    if (state == 2)
    {
      // A voice call is in progress, pause the player
      pausePlayer2(true, true);
      // At this point state is 3 (recipient set) or 0, because pausePlayer2 has just updated it.
      previousState = state;
      // onIndexSelected(0) resumes only from state 4.
      setState(4);
      // Stop monitoring network output change
      AudioRouter.getInstance().removeListener(this);
    }
  }


  /**
   * Resume after an interrupting phone call has ended
   */
  private void resumeAfterCall()
  {
    // While still in a call, this only re-posts dialog 146 after 800 ms and keeps state 4. A later
    // call-end event must resume.
    if (VnoteManager.isUserInVoiceCall())
    {
      // Still in a call, show the call dialog after a delay
      handler.sendEmptyMessageDelayed(2, 800);
    }
    else
    {
      if (!activity.isFinishing())
      {
        // Dialog 146 is the one shown by message 2.
        activity.removeDialog(146);
      }

      handler.removeMessages(2);
      // Start monitoring network output change
      AudioRouter.getInstance().addListener(this);
      AudioRouter.getInstance().routeOutput(CM_App.isReady(), false);

      // Without an interruption, re-entering the same state re-applies the wake lock and the
      // sensor for the new route.
      if (state == 4)
      {
        // Restore to previous player state
        setState(previousState);
      }
      else
      {
        setState(state);
      }
    }
  }


  //---------------------------------------- sensor work

  /**
   * This will register a proximity listener for detecting the proximity of
   * the user on the phone when it is an audio device
   */
  private void registerProximity()
  {
    // Don't register proximity under one of these conditions
    if (activity.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        || !speakerphoneOn
        || earpieceOn                         // we are using earpiece
        || AudioRouter.getInstance().isSpeakerOutput())
    {
      // Landscape, earpiece, speaker output, or speakerphoneOn false means no sensor.
      // unregisterProximity also restores the screen.
      unregisterProximity();
      return;
    }

    // No sensor work when proximity is ignored
    if (ignoreProximity)
    {
      return;
    }

    // Sanity check
    if (sensorManager == null && proximitySensor == null)
    {
      // Looked up only once. A device without a proximity sensor leaves proximitySensor null, and
      // registration is then skipped.
      sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
      proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    // Do some work if we got a non-null sensor
    if (sensorManager != null && proximitySensor != null)
    {
      // Sanity check - make sure listener is non-null
      if (proximityListener != null)
      {
        // Keeps at most one listener registered. This also forces the screen back on.
        unregisterProximity();
      }

      // Register proximity sensor now
      proximityListener = new ProximityListener(this);
      sensorManager.registerListener(proximityListener, proximitySensor,
          SensorManager.SENSOR_DELAY_UI);
    }
  }


  /**
   * This will unregister the proximity sensor
   */
  private void unregisterProximity()
  {
    // Do we have a valid listener?
    if (!ignoreProximity && sensorManager != null && proximitySensor != null &&
        proximityListener != null)
    {
      // Unregister
      sensorManager.unregisterListener(proximityListener);
      proximityListener = null;
    }

    // Turn screen back on just in case the user has the proximity sensor still
    // blocked
    handler.removeMessages(3);
    // Always runs, even with nothing registered. A pending message 3 is removed first, so a
    // delayed screen-off cannot follow this restore.
    setScreenOn(true);
  }


  /**
   * This method will clean up the CM_AudioPlayer and all its references
   */
  public final void release()
  {
    // Check if we have a wakelock to release
    if (wakeLock != null)
    {
      // Set to null afterwards, so setState no longer touches any wake lock.
      wakeLock.release();
      // Kill the old reference
      wakeLock = null;
    }

    // Make sure the proximity listener is unregistered
    unregisterProximity();

    // Stop and release the player
    if (engine != null)
    {
      engine.release();
      engine = null;
    }

    // kill references
    sensorManager = null;
    proximitySensor = null;
    proximityListener = null;
    // release must be the last call, since unregisterProximity and the message paths use handler.
    handler = null;
  }


  /**
   * Check the call state changed message and then
   * update the player for the call state change
   */
  @Override
  public final void onIndexSelected(int index)
  {
    Logger.logDebug(6, "onPhoneStateChanged: " + index);
    // Index 0 resumes only from state 4. Index 1 pauses only from state 2. Other values are
    // ignored.
    switch (index)
    {
      case 0:
        if (state == 4)
        {
          resumeAfterCall();
        }
        break;

      case 1:
        if (state == 2)
        {
          pauseForCall();
        }
        break;

        default:
          ;
    }
  }


  /**
   * This will detect an audio player callback message
   *
   * @param id
   *          this is the message id
   * @param param
   *          this is the param passed along with this
   *          message
   */
  @Override
  public final void onStateChanged(int id, int param)
  {
    EventTask.isTracing();
    switch (id)
    {
      case 0:
        // param goes straight to the listener as the play position.
        listener.setPlayPosition(param);
        break;

      case 1:
        // The stop is posted rather than called, so stopPlayer2 releases the engine only after
        // this callback has returned.
        listener.onPlaybackError(0);

        // Send message to stop playing this vnote
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessageDelayed(message, 0);
        break;

      default:
        // Ignore other messages
    }

    EventTask.isTracing();
  }


  /**
   * Prepare to play this vnote
   *
   * @param name name to pass to the player, may be null
   * @param address address to pass to the player
   * @param type address type
   */
  public final void play(String name, String address, int type)
  {
    // If there is audio paused, stop it
    if (engine != null)
    {
      // The old engine is released before createPlayer2 replaces it.
      engine.release();
    }

    recipientName = name;
    recipientAddress = address;
    recipientType = type;

    createPlayer2();

    // State 1 means prepared. Playback starts only through startPlayer2 or togglePlayback.
    setState(1);
  }


  /**
   * Update player state based on airplane mode state
   *
   * @param enabled
   *          airplane mode state
   */
  @Override
  public final void onAirplaneMode(boolean enabled)
  {
    // Acts only on a playing engine. Otherwise it just re-routes output.
    if (engine != null &&
        state == 2)
    {
      if (enabled)
      {
        // Airplane mode pauses rather than stops, so state becomes 3, or 0 without a recipient.
        pausePlayer2(false, true);
      }
      else
      {
        AudioRouter.getInstance().updateOutput(CM_App.isReady(), false,
            ignoreProximity);
        // The route may have changed, so the sensor rules are applied again.
        registerProximity();
      }
    }
    else
    {
      AudioRouter.getInstance().routeOutput(CM_App.isReady(), false);
    }
  }


  /**
   * This method will pause the playback of the audio player.
   * The player state is only updated when it is neither interrupted
   * nor stopped.
   *
   * @param stopPlayer true to completely stop the player
   * @param updateState passed on to the player's pause
   */
  public final void pausePlayer2(boolean stopPlayer, boolean updateState)
  {
    EventTask.isTracing();
    try
    {
      if (engine != null)
      {
        // Stop or pause the player
        if (stopPlayer)
        {
          // A stopped engine is dropped. resumePlayer or startPlayer2 recreates it from the saved
          // recipient fields.
          engine.release();
          engine = null;
        }
        else
        {
          engine.pause(updateState);
        }
      }
    }
    catch (Exception e)
    {
      Logger.logInfo(6,
          "Exception thrown in pausePlayer(): "
          + e.getMessage());
    }

    // Update player state
    if (state != 4 &&
        state != 0)
    {
      // States 4 and 0 are kept as they are. Otherwise the state becomes 3 with a recipient
      // address, or 0 without one. Errors above are logged and do not skip this update.
      setState(recipientAddress != null
          ? 3
              : 0);
      EventTask.isTracing();
    }
    else
    {
      EventTask.isTracing();
    }
  }


  /**
   * Update the playback audio device
   */
  @Override
  public final void onNetworkChanged(boolean earpiece,
      boolean speakerphone, boolean voicecall)
  {
    // Cached only. They take effect at the next registerProximity call, not immediately.
    earpieceOn = earpiece;
    speakerphoneOn = speakerphone;
    if (listener != null)
    {
      listener.onAudioStateChanged(earpiece, speakerphone, voicecall);
    }
  }


  /**
   * This starts playing the message. If the message was paused,
   * playing will resume from the pause.
   * Nothing happens while playing, interrupted, stopped or in a voice call.
   */
  public final void startPlayer2()
  {
    try
    {
      // States 2, 4 and 0, or a voice call, leave everything unchanged. State 0 can only start
      // again after play() sets 1.
      if (state == 2 ||
          state == 4 ||
          state == 0 ||
          VnoteManager.isUserInVoiceCall())
      {
        return;
      }

      // If the player is paused, attempt to resume. If resume does not
      // work, start from the beginning
      if (state == 3)
      {
        // Paused playback goes through resumePlayer, which seeks and falls back to a fresh start.
        resumePlayer();
        return;
      }

      EventTask.isTracing();

      // Any chance the player has not been created?
      if (engine == null)
      {
        createPlayer2();
      }

      // Creation failed, so there is nothing to start
      if (engine == null)
      {
        EventTask.isTracing();
        return;
      }

      // Player has been created, so lets make it start to play
      if (engine != null)
      {
        // A false return from start leaves the state unchanged.
        if (!engine.start(listener.getCurrentIndex(), CM_App.isReady()))
        {
          EventTask.isTracing();
          return;
        }
      }

      // Update player state
      setState(2);
    }
    catch (Exception e)
    {
      Logger.logInfo(6,
          "Error in startPlayer()" + e.getMessage());
    }

    EventTask.isTracing();
  }


  /**
   * Seek to the given index
   * @param index index in audio player to seek
   * @return true if successful
   */
  public final boolean seekTo(int index)
  {
    // False when no engine exists.
    return engine != null ? engine.seek(index) :  false;
  }


  /**
   * This method resumes the audio player from a pause state
   */
  public final void resumePlayer()
  {
    EventTask.isTracing();
    try
    {
      // Any chance the player has not been created?
      if (engine == null)
      {
        createPlayer2();
      }

      // Resume, else start the player from the beginning
      if (engine != null)
      {
        // Resume continues from the listener's index. If seeking there fails, the engine starts at
        // that same index.
        int index = listener.getCurrentIndex();
        if (engine.seek(index))
        {
          // Resume
          engine.resume(CM_App.isReady());
        }
        else
        {
          if (!engine.start(index, CM_App.isReady()))
          {
            EventTask.isTracing();
            return;
          }
        }
      }
    }
    catch (Exception e)
    {
      Logger.logInfo(6,
          "Exception thrown in pausePlayer(): " + e.getMessage());
    }

    // Update player state
    setState(2);
    EventTask.isTracing();
  }


  /**
   * Make something happen
   *
   * @param cmd command code
   */
  public final void dispatchCommand(int cmd)
  {
    // 2 and 3 mirror call start and end. 4 re-applies the current state. 5 stops. Other codes are
    // ignored.
    switch (cmd)
    {
      case 2:
        pauseForCall();
        break;

      case 3:
        resumeAfterCall();
        break;

      case 4:
        // Re-entering the same state re-acquires or releases the wake lock and re-checks the
        // proximity sensor.
        setState(state); // restart the timer
        break;

      case 5:
        // Pending messages are cleared first so a queued stop or call dialog cannot fire after
        // this.
        clearPendingMessages();
        stopPlayer2();
        break;

        default:
          ;
    }
  }


  /**
   * This will stop the audio player and will release its resources
   */
  public final void stopPlayer2()
  {
    // Release errors are logged. The state still becomes 1 when a recipient address is set, which
    // lets startPlayer2 build a new engine, else 0.
    try
    {
    	EventTask.isTracing();
      if (engine != null)
      {
        engine.release();
        engine = null;
      }
    }
    catch (Exception e)
    {
      Logger.logInfo(6,
          "Exception thrown in stopPlayer(): " + e.getMessage());
    }

    // Update player state
    setState(recipientAddress != null
        ? 1
            : 0);
    EventTask.isTracing();
  }



  /**
   * This is the error callback for the player engine
   */
  @Override
  public final void onErrorCode(int errorType)
  {
    Logger.logError(6, "OnAudioPlayerError - ErrorType =" +
        errorType, new Object[]{});
    switch (errorType)
    {
      // Every error stops the player first. Error 6 shows dialog 145 and does not notify the
      // listener.
      case 6:
        stopPlayer2();
        showErrorDialog(145);
        break;

      default:
        // General error handling
        stopPlayer2();
        listener.onPlaybackError(errorType);
    }
  }


  /**
   * Return the state of the player
   *
   * @return the state of the player
   */
  public final int getState()
  {
    return state;
  }


  /**
   * Ask the audio router to raise the volume while the player is active (the volume-up key).
   *
   * @return true if the player is active, false otherwise
   */
  public final boolean switchToEarpiece()
  {
    // Make sure it is active
    if (engine != null)
    {
      // Only raises the router volume. Nothing happens when no engine exists.
      AudioRouter.getInstance().volumeUp();
      return true;
    }
    return false;
  }


  /**
   * Ask the audio router to lower the volume while the player is active (the volume-down key).
   *
   * @return true if the player is active, false otherwise
   */
  public final boolean switchToSpeaker()
  {
    // Make sure it is active
    if (engine != null)
    {
      // Only lowers the router volume. Nothing happens when no engine exists.
      AudioRouter.getInstance().volumeDown();
      return true;
    }
    return false;
  }


  /**
   * This will toggle the speakerphone, turning it either on or
   * off.  This will make sure the device's sensor
   * is also turned on or off.
   */
  public final void toggleSpeakerphone()
  {
    // 1. Determine which audio device to route to
    final boolean routeToSpeakerphone = !CM_App.isReady();

    // 2. If the player is attached, toggle its state
    if (engine != null &&
        state == 2)
    {
      // While playing, proximity is re-checked after rerouting, since speaker output unregisters
      // the sensor.
      AudioRouter.getInstance().routeOutput(
          AudioRouter.getInstance().getOutputDevice(),
          routeToSpeakerphone);
      registerProximity();
    }
    else
    {
      AudioRouter.getInstance().routeOutput(routeToSpeakerphone,
                                          true);
    }

    // 3. Store user preference
    if (speakerphoneOn)
    {
      // The preference is written only while speakerphoneOn is true.
      CM_App.setReady(routeToSpeakerphone);
    }
  }


  /**
   * This will toggle the earpiece, turning it either on or
   * off.  This will make sure the device's sensor
   * is also turned on or off.
   */
  public final void toggleEarpiece()
  {
    // 1. Determine which audio device to route to
    VnoteManager.getInstance();
    // The target comes from VnoteManager, not from this player's earpieceOn.
    final boolean routeToEarpiece = VnoteManager.isSpeakerphoneOn();

    //2. If the player is attached, toggle its state
    if (engine != null &&
        state == 2)
    {
      AudioRouter.getInstance().routeOutput(
          AudioRouter.getInstance().getOutputDevice(),
          routeToEarpiece);
      registerProximity();
    }
    else
    {
      AudioRouter.getInstance().routeOutput(routeToEarpiece,
          false);
    }

    // 3. Store user preference
    if (speakerphoneOn)
    {
      CM_App.setReady(routeToEarpiece);
    }
  }


  /**
   * This will toggle play, off -> on -> off ->...
   * This will make sure the device's sensor
   * is also turned on or off.
   */
  public final void togglePlayback()
  {
    // 2 pauses and 3 resumes. Anything else goes to startPlayer2, which itself ignores 0 and 4.
    if (state == 2)
    {
      pausePlayer2(false, true);
    }
    else if (state == 3)
    {
      resumePlayer();
    }
    else
    {
      startPlayer2();
    }
  }


  //------------------------------------------ Accessor


  /**
   * Return true if earpiece is on
   * @return true if earpiece is on
   */
  public final boolean isEarpieceOn()
  {
    return earpieceOn;
  }


  /**
   * Return true if speakerphone is on
   * @return true if speakerphone is on
   */
  public final boolean isSpeakerphoneOn()
  {
    return speakerphoneOn;
  }


  /**
   * Return true if the activity is hidden
   * @return true if the activity is hidden
   */
  public final boolean isHidingActivity()
  {
    return hidingActivity;
  }
}
