package com.lanrerex.integration.network;

import android.provider.Settings;

import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.StateMachine;

/**
 * Monitor for detection of airplane mode.
 * 
 */
public final class AirplaneModeMonitor extends PowerStateMachine
{
    /**
     * Set by attach and cleared by onActivate; updateState does nothing while it is null.
     */
    StateMachine listener = null;

    /**
     * Create a new instance and initialize with the
     * ID of the Connection State Machine to which this monitor belongs.
     */
    public AirplaneModeMonitor()
    {
        // Monitor ID 2 is passed to the PowerStateMachine base.
        super(2);
    }

    /**
     * Return name of this monitor.
     */
    @Override
    public final String getName()
    {
        return "AirplaneBlocker";
    }

    @Override
    public final void attach(StateMachine stateMachine)
    {
        listener = stateMachine;

        // Query the current value
        boolean bIsAirplaneModeOn;

        // A missing setting is read as airplane mode off, so attach always ends by calling
        // updateState.
        try
        {
            // A non-zero value means airplane mode is on
            bIsAirplaneModeOn = (0 != Settings.System.getInt(
                    CM_App.getInstance().getApplicationContext().getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON));
        }
        catch (Settings.SettingNotFoundException sne)
        {
            // Treat this as Airplane Mode OFF
            bIsAirplaneModeOn = false;
        }

        // Set the State according to the current result
        updateState(bIsAirplaneModeOn);
    }

    /**
     * Report the monitored condition to the attached state machine:
     * release it when inactive and not in state 3, acquire it when
     * active and in state 3.
     * 
     * @param activate Activate the state
     */
    public final void updateState(boolean activate)
    {
        if (listener != null)
        {
            // Release and acquire both depend on the inherited state as well as the flag; inactive
            // in state 3, or active outside it, reports nothing.
            if (!activate && (state != 3))
            {
                DebugLog.logInfo(23, "Off");
                listener.release(this);
            }
            else if (activate && (state == 3))
            {
                DebugLog.logInfo(23, "On");
                listener.tryAcquire(this);
            }
        }
    }

    @Override
    public final void onActivate()
    {
        // Drops the listener so later updateState calls are ignored until attach is called again.
        listener = null;
    }

    @Override
    public final void onRelease()
    {
        if (listener != null)
        {
            // Only logs the radios list; state is not changed here.
            String names = Settings.System.getString(
                    CM_App.getInstance().getApplicationContext().getContentResolver(),
                    Settings.System.AIRPLANE_MODE_RADIOS);

            // Only log when the setting exists.
            if (names != null)
            {
                DebugLog.logInfo(23, names);

            }
        }
    }
}
