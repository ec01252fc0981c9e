package com.lanrerex.integration.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lanrerex.integration.CommandListener;
import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.StateMachine;

/**
 * Monitor for detection of data roaming related settings.
 * 
 */
public final class DataRoamingMonitor extends PowerStateMachine
{
    /**
     * Set by attach and cleared by onActivate; updateState does nothing while it is null.
     */
    StateMachine listener = null;
    boolean roamingOverride = false;

    /**
     * Create a new instance and initialize with the
     * ID of the Connection State Machine to which this monitor belongs.
     */
    public DataRoamingMonitor()
    {
        // Monitor ID 7 is passed to the PowerStateMachine base.
        super(7);
    }

    /**
     * Return name of this monitor.
     */
    @Override
    public final String getName()
    {
        return "DataRoaming";
    }

    @Override
    public final void attach(StateMachine stateMachine)
    {
        listener = stateMachine;
        ConnectivityManager connManager = (ConnectivityManager)
                CM_App.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null)
        {
            NetworkInfo networkInfo = null;
            // The listener's state ID is used as the network type for the lookup.
            networkInfo = connManager.getNetworkInfo(listener.getStateId());

            // With no connectivity service or no info for that type, no initial state is reported.
            if (networkInfo != null)
            {
                if (networkInfo.isRoaming())
                {
                    updateState(true);
                }
                else
                {
                    updateState(false);
                }
            }
        }
    }

    /**
     * Report the monitored condition to the attached state machine:
     * release it when not roaming and not in state 3; when roaming in
     * state 3, acquire it only if data roaming is not enabled.
     * 
     * @param activate Activate the state
     */
    public final void updateState(boolean activate)
    {
        if (listener != null)
        {
            // Release needs not roaming and any state other than 3; acquire needs roaming and
            // state 3.
            if (!activate && (state != 3))
            {
                DebugLog.logInfo(23, "Off");
                listener.release(this);
            }
            else if (activate && (state == 3))
            {
                // A missing DATA_ROAMING setting counts as 0, meaning roaming data is disabled.
                int intDataRoaming = 0;
                try
                {
                    intDataRoaming = android.provider.Settings.Secure.getInt(
                            CM_App.getInstance().getApplicationContext().getContentResolver(),
                            android.provider.Settings.Secure.DATA_ROAMING);
                }
                catch (Settings.SettingNotFoundException snfe)
                {
                    intDataRoaming = 0;
                }

                // The monitor acquires only when roaming is disabled; with it enabled, roaming is
                // only logged.
                if (intDataRoaming == 0)
                {
                    DebugLog.logInfo(23, "Not Enabled");
                    listener.tryAcquire(this);
                }
                else
                {
                    DebugLog.logInfo(23, "Enabled");
                }
            }
        }
    }

    @Override
    public final boolean handle(CommandListener listener)
    {
        // This monitor never handles commands.
        return false;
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
    }
}
