/*
 * Reports whether a phone call is in progress to its StateMachine. attach reads the current call
 * state from TelephonyManager, and setPhoneCallActive then acquires or releases the condition
 * depending on the inherited state value. Unlike the other conditions in this package that call
 * their machine, it uses acquire and releaseAndNotify rather than tryAcquire and release.
 */
package com.lanrerex.integration.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.StateMachine;

public final class PhoneCallCondition extends PowerStateMachine
{
    // -----------------------------------------------------------------------------
    public PhoneCallCondition()
    {
        super(4);
    }

    // -----------------------------------------------------------------------------
    @Override
    public final String getName()
    {
        return "PhoneCall";
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void attach(StateMachine inListener)
    {
        listener = inListener;
        TelephonyManager manager = (TelephonyManager)CM_App.getInstance().getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null)
        {
            // Ringing and off-hook both count as an active call. Without a TelephonyManager
            // neither branch runs, and only the listener is stored.
            if(manager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
            {
                setPhoneCallActive(true);
            }
            else
            {
                setPhoneCallActive(false);
            }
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
    public final void setPhoneCallActive(boolean value)
    {
        // Calls are ignored before attach and after onActivate, both of which leave listener null.
        if(listener != null)
        {
            // The condition is released when the call ends and state is not 3, and acquired when a
            // call starts and state is 3.
            if(!value && state != 3)
            {
                DebugLog.logInfo(23, "Off");
                listener.releaseAndNotify(this);
            }
            else if(value && state == 3)
            {
                DebugLog.logInfo(23, "On");
                listener.acquire(this); 
            }
        }
    }

    // -----------------------------------------------------------------------------
    StateMachine listener = null;
}
