package com.lanrerex.integration.network;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.StateMachine;

/**
 * Monitor for detection of emergency mode.
 * 
 */
public final class EmergencyMonitor extends PowerStateMachine
{
    /**
     * Set by attach and cleared by onActivate; updateState does nothing while it is null.
     */
    StateMachine listener = null;

    /**
     * Create a new instance and initialize with the
     * ID of the Connection State Machine to which this monitor belongs.
     */
    public EmergencyMonitor()
    {
        // Monitor ID 3 is passed to the PowerStateMachine base.
        super(3);
    }

    /**
     * Return name of this monitor.
     */
    @Override
    public final String getName()
    {
        return "Emergency";
    }

    @Override
    public final void attach(StateMachine stateMachine)
    {
        listener = stateMachine;

        // The device's service state from the telephony service (API 26+); without one, emergency
        // mode counts as off until a SERVICE_STATE event reports it.
        TelephonyManager manager = (TelephonyManager)CM_App.getInstance().getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState serviceState = (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ? manager.getServiceState() : null;
        if (serviceState != null && serviceState.getState() == ServiceState.STATE_EMERGENCY_ONLY)
        {
            updateState(true);
        }
        else
        {
            updateState(false);
        }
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
            if (!activate && (state != 3))
            {
                DebugLog.logInfo(23, "Off");
                // Unlike the other monitors, this one uses releaseAndNotify and an unconditional
                // acquire rather than tryAcquire.
                listener.releaseAndNotify(this);
            }
            else if (activate && (state == 3))
            {
                DebugLog.logInfo(23, "On");
                listener.acquire(this);
            }
        }
    }

    @Override
    public final void onActivate()
    {
        listener = null;
    }

    @Override
    public final void onRelease()
    {

    }
}
