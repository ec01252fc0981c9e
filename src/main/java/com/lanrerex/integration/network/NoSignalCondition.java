/*
 * Tracks whether the active network is connected and reports this to its StateMachine through
 * release and tryAcquire. attach stores the machine and sets the initial value from
 * ConnectivityManager. handle is asked for each CommandListener request and either starts it with
 * a status from the machine or blocks it. setNoSignal is the one place that calls the machine, and
 * after onActivate it does nothing until the next attach.
 */
package com.lanrerex.integration.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.CommandListener;
import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.StateMachine;

public final class NoSignalCondition extends PowerStateMachine
{
    // -----------------------------------------------------------------------------
    public NoSignalCondition()
    {
        super(10);
    }

    // -----------------------------------------------------------------------------
    @Override
    public final String getName()
    {
        return "NoSignal";
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void attach(StateMachine inListener)
    {
        listener = inListener;
        // Resetting activated here lets setNoSignal act again after an earlier activation.
        activated = false;
        Context c = CM_App.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        State s;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null)
        {
            s = info.getState();
        }
        else
        {
            // No active network counts as disconnected, so the condition reports no signal.
            s = NetworkInfo.State.DISCONNECTED;
        }
        setNoSignal(!(State.CONNECTED.equals(s)));
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onActivate()
    {
        // Once activated, later setNoSignal calls do nothing.
        activated = true;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onRelease()
    {
        return;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final boolean handle(CommandListener cl)
    {
        boolean granted = false;
        DebugLog.assertCondition(cl != null);
        request = cl;
        Context c = CM_App.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // UNKNOWN stands for no active network, so that case falls through to the pending-request
        // logic below.
        State s = State.UNKNOWN;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null)
        {
            s = info.getState();
        }
        // A suspended network blocks the request: granted stays false and onStart is not called.
        if(State.SUSPENDED.equals(s))
        {
            setNoSignal(true);
        }
        else if(State.CONNECTED.equals(s))
        {
            if(state != 3)
            {
                setNoSignal(false);
            }
            request.onStart(listener.getCurrentStatus());
            granted = true;
        }
        else if(requestPending)
        {
            // A second request while the network is still down is blocked. Example: on the first
            // call the network is disconnected and the machine status equals this condition's id,
            // so requestPending becomes true and the request starts with the next status. A second
            // call before the network connects lands here and returns false.
            DebugLog.logInfo(23, "block request");
            setNoSignal(true);
        }
        else
        {
            DebugLog.logInfo(23, "grant it to request for network");
            // If the machine currently sits on this condition's status, the request moves past it
            // via getNextStatus; otherwise it keeps the current status.
            if(listener.getCurrentStatus() == (getId()))
            {
                requestPending = true;
                request.onStart(listener.getNextStatus());
            }
            else
            {
                request.onStart(listener.getCurrentStatus());
            }
            granted = true;
        }
        return granted;
    }

    // -----------------------------------------------------------------------------
    public final void setNoSignal(boolean value)
    {
        if(listener != null && !activated)
        {
            if(!value)
            {
                // Any report of signal clears the pending flag, so the next request made while
                // disconnected is granted again.
                requestPending = false;
                if(state != 3)
                {
                    DebugLog.logInfo(23, "Available");
                    listener.release(this);
                }
            }
            else if(state == 3)
            {
                DebugLog.logInfo(23, "No Signal");
                listener.tryAcquire(this);
            }
        }
    }

    // -----------------------------------------------------------------------------
    StateMachine listener = null;
    /**
     * The last CommandListener passed to handle.
     */
    CommandListener request = null;
    boolean requestPending = false;
    private boolean activated = false;
}
