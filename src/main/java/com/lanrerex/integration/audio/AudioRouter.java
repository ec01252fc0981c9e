/*
 * Chooses and applies the audio route for a call. It detects whether output should go to A2DP, a
 * Bluetooth SCO headset, a wired headset, the speakerphone or none of these, sets the platform
 * AudioManager to match and reports the result to one CallStateListener. updateOutput is the main
 * entry: it may pause other music, picks the stream type and returns a settling delay in
 * milliseconds. The flags a2dpRouted, scoStarted and delayPending, the cached outputDevice and the
 * two voice volumes carry state between calls. The close task undoes routing and volume, and
 * resetState clears the flags. The mode passed to setMode decides which Bluetooth source detection
 * and SCO control consult.
 */
package com.lanrerex.integration.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

import com.lanrerex.integration.CM_BluetoothHeadset;
import com.lanrerex.integration.CallStateListener;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;

/**
 * Single instance obtained through getInstance; release drops it, so the next getInstance builds a
 * fresh router with new receivers and a new headset wrapper.
 */
public final class AudioRouter
{
    /**
     * Refreshes the cached outputDevice on every call instead of trusting the previous value.
     */
    public final int getOutputDevice()
    {
        try
        {
            outputDevice = detectOutputDevice();
        }
        catch (Exception ex)
        {
            Logger.logError(23, "CM_AudioMgr.GetOutputDevice Ex: %s", ex.toString());
            // detectOutputDevice never yields 7 itself, because its no-Bluetooth path maps to 5,
            // 4, 2, 1 or 0, so 7 here means detection threw.
            outputDevice = 7;
        }
        return outputDevice;
    }

    public final boolean isSpeakerOutput()
    {
        // Calls detectOutputDevice directly, so unlike getOutputDevice an exception propagates and
        // the cached value is not updated. Returns true only for id 1.
        return detectOutputDevice() == 1;
    }

    /**
     * Re-evaluates the route and returns how many milliseconds the caller should let it settle:
     * 1500 when A2DP is first routed or SCO first started, 2000 the first time a wired (2) or 6
     * output is chosen, and otherwise 0. For example, two calls in a row with an A2DP sink return
     * 1500 and then 0, because a2dpRouted stays true until another route or resetState clears it.
     */
    public final int updateOutput(boolean isOriginator, boolean applyPause, boolean oldBehavior)
    {
        if (applyPause)
        {
            // A new route request cancels a pending scheduled close, so handleCloseTimer cannot
            // undo the route being set here.
            cancelCloseTimer();
        }

        // Stored for handleCloseTimer, which resumes music only when this flag is false, the same
        // case in which this method calls pauseMusic.
        allowMusicPause = oldBehavior;

        if (allowMusicPause == false)
        {
            // pauseMusic reads streamType before it is updated below, so focus is requested for
            // the stream chosen by the previous call (STREAM_VOICE_CALL, the int default 0, on the
            // first call).
            pauseMusic();
        }

        int updateTimer = 0;
        final int deviceId = getOutputDevice();

        // A2DP target: any SCO link is torn down so only the A2DP route stays active, and audio
        // moves to the music stream.
        if (deviceId == 5)
        {
            if (scoStarted)
            {
                scoStarted = false;
                stopHeadsetSco();
            }
            delayPending = false;
            streamType = AudioManager.STREAM_MUSIC;

            // Only the first switch to A2DP asks for the 1500 ms delay; the platform A2DP flag is
            // changed only in mode 4 with the A2DP proxy bound.
            if (!a2dpRouted)
            {
                a2dpRouted = true;
                updateTimer = 1500;
                if (mode == 4)
                {
                    if (mode == 4 && a2dp != null)
                    {
                        audioManager.setBluetoothA2dpOn(true);
                    }
                }
            }

            if (playerListener != null)
            {
                playerListener.onNetworkChanged(false, false, false);
            }
        }
        else
        {
            // Leaving A2DP for any other route turns A2DP routing back off before the voice stream
            // takes over.
            if (a2dpRouted)
            {
                a2dpRouted = false;
                disableA2dp();
            }

            streamType = AudioManager.STREAM_VOICE_CALL;

            if (deviceId == 4)
            {
                // Clearing delayPending lets a later switch to a wired route ask for its 2000 ms
                // delay again.
                delayPending = false;

                if (!scoStarted)
                {
                    updateTimer = 1500;
                    scoStarted = true;
                    startHeadsetSco();
                }

                if (playerListener != null)
                {
                    playerListener.onNetworkChanged(false, false, false);
                }
            }
            else
            {
                // Wired, speaker or other output: SCO is dropped, then routeOutput sets the
                // speakerphone and notifies the listener.
                if (scoStarted)
                {
                    scoStarted = false;
                    stopHeadsetSco();
                }

                // The 2000 ms delay is requested once per run of wired or 6 choices; delayPending
                // blocks repeats until a Bluetooth route or resetState clears it.
                if ((deviceId == 2 || deviceId == 6) && !delayPending)
                {
                    updateTimer = 2000;
                    delayPending = true;
                }

                routeOutput(deviceId, isOriginator);
            }
        }

        // Re-applies the volume so a level set by volumeUp or volumeDown survives route changes;
        // currentVoiceVolume is read from the stream only while it is -1, and resetState does not
        // clear it.
        if (streamType == AudioManager.STREAM_VOICE_CALL)
        {
            if (currentVoiceVolume == -1)
            {
                currentVoiceVolume = audioManager.getStreamVolume(streamType);
            }
            audioManager.setStreamVolume(streamType, currentVoiceVolume, 0);
            Logger.logInfo(23, "SetVolume - volume = " + currentVoiceVolume);
        }
        else if (streamType == AudioManager.STREAM_MUSIC)
        {
            // The music volume is written back at its current level.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(streamType, volume, 0);
            Logger.logInfo(23, "SetVolume - volume = " + volume);
        }

        return updateTimer;
    }

    /**
     * Sets the speakerphone and notifies the listener for a target device id. Non-Bluetooth
     * targets report enabled true and insideHP false, and the speakerphone is on exactly when
     * isOriginator is true. Bluetooth targets (5 or 4) report enabled false and isOriginator
     * false, and insideHP stays true only if a fresh detection returns a value outside 0, 1, 2, 6
     * and 7, such as 4 or 5.
     */
    public final void routeOutput(final int deviceId, boolean isOriginator)
    {
        boolean enabled;
        boolean insideHP;

        if (deviceId != 5 && deviceId != 4)
        {
            insideHP = false;
            enabled = true;
        }
        else
        {
            insideHP = true;
            enabled = false;
            isOriginator = false;
        }

        final int curOutput = detectOutputDevice();
        if (curOutput == 0
            || curOutput == 1
            || curOutput == 7
            || curOutput == 2
            || curOutput == 6)
        {
            insideHP = false;
        }

        // The speakerphone is left alone for Bluetooth targets, so SCO or A2DP keeps the audio.
        if (deviceId != 5 && deviceId != 4)
        {
            audioManager.setSpeakerphoneOn(isOriginator);
        }

        if (playerListener != null)
        {
            playerListener.onNetworkChanged(isOriginator, enabled, insideHP);
        }
        else
        {
            Logger.logError(23, "m_PlayerListener is null");
        }
    }

    /**
     * Mode 4 uses the Bluetooth profile proxies and mode 3 the headsetConnected flag. Any other
     * value uses the CM_BluetoothHeadset wrapper in detectOutputDevice, and in SCO start and stop
     * as well, except mode 0, which skips straight to the static CM_BluetoothHeadset fallback.
     */
    public final void setMode(int m)
    {
        mode = m;
    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    public final void addListener(final CallStateListener listener)
    {
        playerListener = listener;
    }

    AudioManager audioManager;

    private static AudioRouter instance = null;

    private int streamType;

    /**
     * -1 until getOutputDevice first runs; handleCheckTimer sets it back to -1.
     */
    int outputDevice;

    private Handler handler = null;

    /**
     * checkOutputTask and closeOutputTask hold the currently posted tasks; handleCheckTimer and
     * handleCloseTimer act only while their field is non-null.
     */
    Runnable checkOutputTask = null;

    Runnable closeOutputTask = null;

    private AudioFocusListener audioFocusListener = null;

    private BluetoothStateReceiver bluetoothStateReceiver;

    private HeadsetPlugReceiver headsetReceiver = null;

    /**
     * pauseMusic raises it only from 0 and resumeMusic resets it to 0, so through these methods it
     * is 0 or 1; nonzero means a pause broadcast was sent and focus may be held.
     */
    public int focusDepth = 0;

    /**
     * Values sent under the "command" extra of the music service broadcasts: pauseCommand from
     * pauseMusic, toggleCommand from resumeMusic.
     */
    public final String pauseCommand = "pause";

    public final String toggleCommand = "togglepause";

    /**
     * Undoes what the constructor set up and clears the singleton, so it should be the last call
     * on this instance. Does nothing when no instance exists.
     */
    public final void release()
    {
        if (instance != null)
        {
            if (cmBluetoothHeadset != null)
            {
                cmBluetoothHeadset.disconnectHeadset(this);
                cmBluetoothHeadset = null;
            }

            // Profile proxies are only used in mode 4; each is closed through the default adapter
            // and its listener dropped.
            if (mode == 4)
            {
                if (bluetoothHeadset != null)
                {
                    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);

                    headsetListener = null;
                    bluetoothHeadset = null;
                }

                if (a2dp != null)
                {
                    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);

                    a2dpListener = null;
                    a2dp = null;
                }
            }

            // Unregisters for the same modes, 3 and 4, under which the constructor registers this
            // receiver.
            if (mode == 4 || mode == 3)
            {
                if (bluetoothStateReceiver != null)
                {
                    CM_App.getInstance().getApplicationContext().unregisterReceiver(this.bluetoothStateReceiver);
                }
            }

            if (headsetReceiver != null)
            {
                CM_App.getInstance().getApplicationContext().unregisterReceiver(this.headsetReceiver);
                headsetReceiver = null;
            }

            instance = null;

            Logger.logDebug(23, "CM_AudioDeviceRestore Instance cleaned()");
        }
    }

    /**
     * Read in mode 3 as the only test for a connected SCO headset.
     */
    boolean headsetConnected;

    private AudioRouter()
    {
        Context context = CM_App.getInstance().getApplicationContext();
        // new Handler() binds to the Looper of the calling thread, so the first getInstance must
        // run on a thread with a Looper; the posted check and close tasks run on that thread.
        handler = new Handler();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        outputDevice = -1;

        // The headset wrapper is created and connected whatever the mode; release disconnects it.
        cmBluetoothHeadset = new CM_BluetoothHeadset(this);
        cmBluetoothHeadset.connectHeadset(this);

        // Mode 4 works through the Bluetooth profile proxies
        if (mode == 4)
        {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null)
            {
                headsetListener = new HeadsetServiceListener(this);
                adapter.getProfileProxy(CM_App.getInstance().getApplicationContext(),
                    headsetListener,
                    BluetoothProfile.HEADSET);

                a2dpListener = new A2dpServiceListener(this);
                adapter.getProfileProxy(CM_App.getInstance().getApplicationContext(), a2dpListener, BluetoothProfile.A2DP);
            }
        }

        if (mode == 4 || mode == 3)
        {
            bluetoothStateReceiver = new BluetoothStateReceiver(this);
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            CM_App.getInstance().getApplicationContext().registerReceiver(this.bluetoothStateReceiver, intentFilter);
        }

        // The wired headset plug receiver is registered whatever the mode.
        headsetReceiver = new HeadsetPlugReceiver(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(this.headsetReceiver, intentFilter);

        // Starts with no route active and no original volume captured.
        resetState();
    }

    /**
     * Builds the router lazily on first use and again after release.
     */
    public static AudioRouter getInstance()
    {
        if (instance == null)
        {
            instance = new AudioRouter();
        }
        return instance;
    }

    public static void noop()
    {

    }

    /**
     * Audio component player listener used to receive callbacks for audio routing state changes.
     */
    CallStateListener playerListener;

    /**
     * The flag indicating a2dp routed.
     */
    boolean a2dpRouted;

    /**
     * The flag indicating SCO started.
     */
    boolean scoStarted;

    /**
     * The flag allowing music pause (on resume earlier)
     */
    boolean allowMusicPause;

    /**
     * The delay is on now.
     */
    private boolean delayPending;

    /**
     * The cmBluetoothHeadset.
     */
    private CM_BluetoothHeadset cmBluetoothHeadset;

    /**
     * The mode.
     */
    private int mode;

    /**
     * Clears the route flags and the captured original volume, so the next updateOutput asks for
     * its settle delays again and the next volume change records a new baseline;
     * currentVoiceVolume is kept.
     */
    final void resetState()
    {
        originalVoiceVolume = -1;
        a2dpRouted = false;
        scoStarted = false;
        delayPending = false;
    }

    /**
     * Counterpart of the A2DP enable in updateOutput: only mode 4 with a bound proxy changes the
     * platform flag.
     */
    final void disableA2dp()
    {
        if (mode == 4)
        {
            if (mode == 4 && a2dp != null)
            {
                audioManager.setBluetoothA2dpOn(false);
            }
        }
    }

    /**
     * Runs only after pauseMusic counted a pause. On API level 8 and later it first gives up the
     * focus taken there; it then broadcasts togglepause and resets focusDepth. Below API 8 only
     * the broadcast is sent, using the vendor action when the device generation is 2.
     */
    public final void resumeMusic()
    {
        if (focusDepth != 0)
        {
            String intentString;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
            {
                intentString = "com.android.music.musicservicecommand";

                try
                {
                    if (audioFocusListener != null)
                    {
                        audioManager.abandonAudioFocus(audioFocusListener);
                        audioFocusListener = null;
                        Logger.logInfo(23, "CM_AudioMgr abandonAudioFocus");
                    }
                }
                catch (Exception ex)
                {
                    Logger.logInfo(23, "CM_AudioMgr " + ex.toString());
                }
            }
            else
            {
                if (isHtcDevice())
                {
                    intentString = "com.htc.music.musicservicecommand";
                }
                else
                {
                    intentString = "com.android.music.musicservicecommand";
                }
            }

            final Intent mediaCmdIntent = new Intent(intentString);
            mediaCmdIntent.putExtra("command", this.toggleCommand);
            CM_App.getInstance().getApplicationContext().sendBroadcast(mediaCmdIntent);

            Logger.logInfo(23, "CM_AudioMgr CM_MUSIC_RESUME_CMD_STRING");
            focusDepth = 0;
        }
    }

    /**
     * Stops SCO by the path the mode selects. When that path is unavailable or the wrapper reports
     * failure, it falls back to CM_BluetoothHeadset.stopSco if CM_BluetoothHeadset.hasAudioMode
     * allows it.
     */
    final void stopHeadsetSco()
    {
        boolean okNowDisableBT = true;

        if (mode != 0)
        {
            if (mode == 4)
            {
                if (bluetoothHeadset != null)
                {
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
                else
                {
                    okNowDisableBT = false;
                }
            }
            else if (mode == 3)
            {
                if (headsetConnected)
                {
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
                else
                {
                    okNowDisableBT = false;
                }
            }
            else
            // other modes go through the headset wrapper
            {
                if (cmBluetoothHeadset != null)
                {
                    okNowDisableBT = cmBluetoothHeadset.stopVoiceOutput();
                }
                else
                {
                    okNowDisableBT = false;
                }
            }
        }
        else
        {
            okNowDisableBT = false;
        }

        // The static fallback still requires the wrapper instance to exist.
        if (!okNowDisableBT && cmBluetoothHeadset != null)
        {
            if (CM_BluetoothHeadset.hasAudioMode(audioManager))
            {
                CM_BluetoothHeadset.stopSco(audioManager);
            }
        }
    }

    /**
     * Detects the current output: 5 for A2DP, 4 for Bluetooth SCO, 2 for a wired headset, 1 for the speakerphone and 0
     * otherwise.
     */
    private int detectOutputDevice()
    {
        // 5 is the default. It is kept when the Bluetooth source gives 7 but the wrapper's audio
        // mode is 2, or A2DP routing is on.
        int deviceId = 5;
        int bluetoothDevice;
        if (mode == 4)
        {
            // In mode 4 a connected A2DP sink takes precedence over a connected headset.
            if (a2dp != null && a2dp.getConnectedDevices().size() > 0)
            {
                bluetoothDevice = 5;
            }
            else if (bluetoothHeadset != null)
            {
                if (bluetoothHeadset.getConnectedDevices().size() > 0)
                {
                    Logger.logDebug(23, "CM_BluetoothHeadset BluetoothHeadset connected");
                    bluetoothDevice = 4;
                }
                else
                {
                    Logger.logDebug(23, "CM_BluetoothHeadset BluetoothHeadset disconnected");
                    bluetoothDevice = 7;
                }
            }
            else
            {
                bluetoothDevice = 7;
            }
        }
        else if (mode == 3)
        {
            bluetoothDevice = headsetConnected ? 4 : 7;
        }
        else
        // other modes go through the headset wrapper
        {
            if (cmBluetoothHeadset != null)
            {
                bluetoothDevice = cmBluetoothHeadset.getBluetoothState();
            }
            else
            {
                bluetoothDevice = 7;
            }
        }

        // 7 means the mode's source found no Bluetooth device; the platform flags then decide,
        // checked in the order SCO, wired headset, speakerphone.
        if (bluetoothDevice == 7)
        {
            // Without the wrapper the audio mode counts as 0, so only the AudioManager flags are
            // used.
            int audioMode = (cmBluetoothHeadset != null) ? CM_BluetoothHeadset.getAudioMode(audioManager) : 0;

            if (audioMode != 2)
            {
                if (audioMode == 1)
                {
                    deviceId = 4;
                }
                else if (!audioManager.isBluetoothA2dpOn())
                {
                    if (audioManager.isBluetoothScoOn())
                    {
                        deviceId = 4;
                    }
                    else if (audioManager.isWiredHeadsetOn())
                    {
                        deviceId = 2;
                    }
                    else if (audioManager.isSpeakerphoneOn())
                    {
                        deviceId = 1;
                    }
                    else
                    {
                        deviceId = 0;
                    }
                }
            }
        }
        else
        {
            Logger.logDebug(23, "CM_AudioMgr Bluetooth " + outputDevice);
            deviceId = bluetoothDevice;
        }
        return deviceId;
    }

    /**
     * Return true is the device is HTC.
     * 
     * @return true if HTC, otherwise false
     */
    private static boolean isHtcDevice()
    {
        // Reads the device generation from the configuration; the value 2 selects the
        // vendor-specific music action.
        return ConfigStore.getInstance().getDeviceGeneration() == 2;
    }

    /**
     * Also clears closeOutputTask, which makes handleCloseTimer return without restoring anything.
     * Errors are logged, not thrown.
     */
    private void cancelCloseTimer()
    {
        try
        {
            if (closeOutputTask != null)
            {
                handler.removeCallbacks(closeOutputTask);
                closeOutputTask = null;
                Logger.logInfo(23, "m_CloseOutputTask - KillTimer Called");
            }
        }
        catch (final Exception ex)
        {
            Logger.logError(23, "m_CloseOutputTask: " + ex.toString(), new Object[0]);
        }
    }

    /**
     * The current voice volume.
     */
    private int currentVoiceVolume = -1;

    /**
     * The original voice volume.
     */
    int originalVoiceVolume = -1;

    public final int getMode()
    {
        return mode;
    }

    /**
     * A2DP support
     */
    // Profile Proxy objects
    BluetoothA2dp a2dp = null;

    /**
     * Non-null only while a profile proxy is held; detection and SCO control in mode 4 test these
     * before using them.
     */
    BluetoothHeadset bluetoothHeadset = null;

    /**
     * Listener for the Headset profile actions
     */
    private BluetoothProfile.ServiceListener headsetListener = null;

    /**
     * Listener for the A2DP profile actions
     */
    private BluetoothProfile.ServiceListener a2dpListener = null;

    /**
     * Returns the stream chosen by the last updateOutput: STREAM_MUSIC for A2DP, otherwise
     * STREAM_VOICE_CALL, which is also the initial value.
     */
    public final int getVolumeState()
    {
        return this.streamType;
    }

    /**
     * Acts only when music is playing and no pause is outstanding. On API 8 and later it also
     * requests permanent focus for the current stream, reusing one focus listener; a refused
     * request is only logged. The pause broadcast is sent in either case, and focusDepth becomes
     * 1.
     */
    public final void pauseMusic()
    {
        if (audioManager.isMusicActive() && focusDepth == 0)
        {
            String intentString;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
            {
                intentString = "com.android.music.musicservicecommand";

                try
                {
                    if (audioFocusListener == null)
                    {
                        audioFocusListener = new AudioFocusListener(this, (byte) 0);
                    }
                    if (audioManager.requestAudioFocus(audioFocusListener, this.streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                    {
                        Logger.logInfo(23, "requestAudioFocus AUDIOFOCUS_REQUEST_GRANTED");
                    }
                    else
                    {
                        Logger.logInfo(23,
                            "requestAudioFocus AUDIOFOCUS_REQUEST_FAILED ");
                    }
                }
                catch (Exception ex)
                {
                    Logger.logInfo(23, "CM_AudioMgr " + ex.toString());
                }
            }
            else
            {
                if (isHtcDevice())
                {
                    intentString = "com.htc.music.musicservicecommand";
                }
                else
                {
                    intentString = "com.android.music.musicservicecommand";
                }
            }

            final Intent mediaCmdIntent = new Intent(intentString);
            mediaCmdIntent.putExtra("command", this.pauseCommand);
            CM_App.getInstance().getApplicationContext().sendBroadcast(mediaCmdIntent);

            Logger.logInfo(23, "CM_AudioMgr CM_MUSIC_PAUSE_CMD_STRING");
            focusDepth++;
        }
    }

    /**
     * On the voice stream the first press after resetState records the level that handleCloseTimer
     * restores. The new level is kept in currentVoiceVolume so updateOutput re-applies it after
     * route changes.
     */
    public final void volumeUp()
    {
        if (streamType == AudioManager.STREAM_VOICE_CALL)
        {
            if (originalVoiceVolume == -1)
            {
                originalVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
            currentVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
        else
        {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Same bookkeeping as volumeUp, lowering the volume instead.
     */
    public final void volumeDown()
    {
        if (streamType == AudioManager.STREAM_VOICE_CALL)
        {
            if (originalVoiceVolume == -1)
            {
                originalVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
            currentVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
        else
        {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Counterpart of stopHeadsetSco: the SCO flag is set before the link is started, and the
     * static startSco fallback is used when the mode's path could not start SCO.
     */
    private void startHeadsetSco()
    {
        boolean okToUseSco = false;

        if (mode != 0)
        {
            if (mode == 4)
            {
                if (bluetoothHeadset != null)
                {
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();
                    okToUseSco = true;
                }
            }
            else if (mode == 3)
            {
                if (headsetConnected)
                {
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();
                    okToUseSco = true;
                }
            }
            else
            // other modes go through the headset wrapper
            {
                if (cmBluetoothHeadset != null)
                {
                    okToUseSco = cmBluetoothHeadset.startVoiceOutput();
                }
                else
                {
                    okToUseSco = false;
                }
            }
        }
        else
        {
            okToUseSco = false;
        }

        if (!okToUseSco && cmBluetoothHeadset != null)
        {
            if (CM_BluetoothHeadset.hasAudioMode(audioManager))
            {
                CM_BluetoothHeadset.startSco(audioManager);
            }
        }
    }

    /**
     * Notifies the listener without touching the speakerphone. getOutputDevice refreshes the cache
     * and decides enabled, and newState is forced false for Bluetooth (5 or 4). A second detection
     * sets insideHP to isOriginator only for outputs outside 0, 1, 2, 6 and 7.
     */
    public final void routeOutput(boolean newState, boolean isOriginator)
    {
        if (playerListener == null)
        {
            Logger.logError(23, "m_PlayerListener is null");
        }
        else
        {
            boolean enabled;
            boolean insideHP;

            final int curOutpt = getOutputDevice();
            if (curOutpt != 5 && curOutpt != 4)
            {
                enabled = true;
            }
            else
            {
                enabled = false;
                newState = false;
            }

            final int deviceId = detectOutputDevice();
            if (deviceId == 0
                || deviceId == 1
                || deviceId == 7
                || deviceId == 2
                || deviceId == 6)
            {
                insideHP = false;
            }
            else
            {
                insideHP = isOriginator;
            }

            playerListener.onNetworkChanged(newState, enabled, insideHP);
        }
    }

    /**
     * Clears the listener only when the given object is the current one, so a stale caller cannot
     * remove a newer listener.
     */
    public final void removeListener(final CallStateListener listener)
    {
        if (playerListener == listener)
        {
            playerListener = null;
        }
    }

    /**
     * Replaces any pending close with a new task posted 300 ms ahead on the router's Handler;
     * updateOutput with applyPause inside that window cancels it.
     */
    public final void scheduleCloseOutput()
    {
        try
        {
            cancelCloseTimer();
            closeOutputTask = new ResetTask(this);
            handler.postDelayed(closeOutputTask, 300);
        }
        catch (final Exception ex)
        {
            Logger.logError(23, "m_CloseOutputTask: " + ex.toString(), new Object[0]);
        }
    }

    /**
     * Restores the audio routing and volume once the scheduled close task fires.
     */
    static void handleCloseTimer(final AudioRouter router)
    {
        try
        {
            // A cancelled close is signalled by the null field, so nothing is restored.
            if (router.closeOutputTask == null)
            {
                return;
            }

            if (router.a2dpRouted)
            {
                router.disableA2dp();
            }

            if (router.scoStarted)
            {
                router.stopHeadsetSco();
            }

            // The speakerphone is switched off whatever route was active.
            router.audioManager.setSpeakerphoneOn(false);

            // The voice volume is put back only if volumeUp or volumeDown captured a baseline.
            if (router.originalVoiceVolume != -1)
            {
                router.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, router.originalVoiceVolume, 0);
            }

            // Music is resumed only in the case where updateOutput called pauseMusic; resumeMusic
            // itself does nothing unless a pause was counted.
            if (!router.allowMusicPause)
            {
                router.resumeMusic();
            }
        }
        catch (final Exception ex)
        {
            Logger.logError(23, "CM_AudioDeviceRestore.HandleTimer: " + ex.toString(), new Object[0]);
        }

        // Placed outside the try so the flags and the original volume are cleared even when
        // restoring throws.
        router.resetState();
    }

    /**
     * Cancels any pending check and posts a new one with no delay, so at most one check is queued;
     * it runs on the Handler's thread after the current work.
     */
    public final void scheduleCheckOutput(final boolean isOriginator)
    {
        Logger.logDebug(23, "CM_AudioMgr Bluetooth OnAudioPathChanged");
        try
        {
            try
            {
                if (checkOutputTask != null)
                {
                    handler.removeCallbacks(checkOutputTask);
                    checkOutputTask = null;
                    Logger.logInfo(23, "m_CheckOutputTask - KillTimer Called");
                }
            }
            catch (final Exception ex)
            {
                Logger.logError(23, "m_CheckOutputTask: " + ex.toString(), new Object[0]);
            }

            checkOutputTask = new PauseTask(this, isOriginator);
            handler.post(checkOutputTask);
        }
        catch (final Exception ex)
        {
            Logger.logError(23, "m_CheckOutputTask: " + ex.toString(), new Object[0]);
        }
    }

    /**
     * Forgets the cached output device and notifies the player listener once the posted check task runs.
     */
    static void handleCheckTimer(final AudioRouter router, final boolean isOriginator)
    {
        if (router.checkOutputTask != null)
        {
            // Marks the cached device as unknown until the next getOutputDevice.
            router.outputDevice = -1;

            if (router.playerListener != null)
            {
                router.playerListener.onAirplaneMode(isOriginator);
            }
        }
    }
}
