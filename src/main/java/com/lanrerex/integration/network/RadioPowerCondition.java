/*
 * Reports to its StateMachine whether the device radio is powered off. attach reads the current
 * ServiceState where the platform provides it and passes true to setRadioReady only for
 * STATE_POWER_OFF. setRadioReady then calls tryAcquire or release depending on the value and the
 * inherited state. onActivate drops the machine, so later calls are ignored.
 */
package com.lanrerex.integration.network;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.StateMachine;

public final class RadioPowerCondition extends PowerStateMachine
{
    // -----------------------------------------------------------------------------
    public RadioPowerCondition()
    {
        super(1);
    }

    // -----------------------------------------------------------------------------
    @Override
    public final String getName()
    {
        return "RadioPower";
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void attach(StateMachine inListener)
    {
        listener = inListener;
        // The device's service state from the telephony service (API 26+); without one, the radio
        // counts as on until a SERVICE_STATE event reports it off.
        TelephonyManager manager = (TelephonyManager)CM_App.getInstance().getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState serviceState = (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ? manager.getServiceState() : null;
        // Example: on API 26 or later with the radio off, getState returns STATE_POWER_OFF and
        // setRadioReady(true) runs; below API 26, or with any other state, setRadioReady(false)
        // runs.
        if(serviceState != null && serviceState.getState() == ServiceState.STATE_POWER_OFF)
        {
            setRadioReady(true);
        }
        else
        {
            setRadioReady(false);
        }
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onActivate()
    {
        listener = null;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onRelease()
    {
        return;
    }

    // -----------------------------------------------------------------------------
    public final void setRadioReady(boolean value)
    {
        if(listener != null)
        {
            // A false value releases the condition and logs Ready when state is not 3. A true
            // value calls tryAcquire and logs Not Ready when state is 3.
            if(!value && state != 3)
            {
                DebugLog.logInfo(23, "Ready");
                listener.release(this);
            }
            else if(value && state == 3)
            {
                DebugLog.logInfo(23, "Not Ready");
                listener.tryAcquire(this); 
            }
        }
    }

    // -----------------------------------------------------------------------------
    StateMachine listener = null;
}
