package com.lanrerex.integration.network;

import android.telephony.ServiceState;

import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.StateMachine;

/**
 * Power condition with id 1 that is held while the radio is considered powered off.
 */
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
        // A freshly built ServiceState does not come from telephony, so this gives the default
        // state rather than the device's live radio state.
        ServiceState serviceState = new ServiceState();
        if(serviceState.getState() == ServiceState.STATE_POWER_OFF)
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
