/*
 * Checks two configuration values and reports the result to its StateMachine, rechecking whenever
 * the event dispatcher delivers event type 60. attach registers with EventDispatcher and checks at
 * once. checkProvisioning reads the values and calls setProvisioned, which releases or tryAcquires
 * the condition. onActivate removes the dispatcher listener and drops the machine, so later checks
 * change nothing.
 */
package com.lanrerex.integration.network;

import com.lanrerex.auth.Validation;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.integration.CommandListener;
import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.netmgr.StateMachine;

public final class ProvisionCondition extends PowerStateMachine implements EventListener
{
    // -----------------------------------------------------------------------------
    public ProvisionCondition()
    {
        super(8);
    }

    // -----------------------------------------------------------------------------
    @Override
    public final String getName()
    {
        return "Provision";
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void handleEvent(int type, Object owner, int data1, int data2)
    {
        switch (type)
        {
            case 60:
                DebugLog.logDebug(23, "EventData1 " + data1 + " EventData2 " + data2);
                // The event data is only logged; the decision is made again from the stored
                // configuration.
                checkProvisioning();
                break;
            default:
                break;
        }
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void attach(StateMachine inListener)
    {
        listener = inListener;
        eventDispatcher = EventDispatcher.getInstance();
        // Listening starts before the first check, and onActivate removes the listener again under
        // the same 0.
        eventDispatcher.addListener(0, this);
        checkProvisioning();
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onActivate()
    {
        listener = null;
        EventDispatcher.removeListener(0, this);
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onRelease()
    {
        return;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final boolean handle(CommandListener temp)
    {
        // This condition never grants a request; it only blocks or releases through
        // setProvisioned.
        return false;
    }

    // -----------------------------------------------------------------------------
    private void setProvisioned(boolean value)
    {
        if(listener != null)
        {
            // A false value releases the condition when state is not 3, and a true value calls
            // tryAcquire when state is 3; nothing happens once listener is null.
            if(!value && state != 3)
            {
                DebugLog.logDebug(23, "Provisioned");
                listener.release(this);
            }
            else if(value && state == 3)
            {
                DebugLog.logError(23, "Not Provisioned", new Object[0]);
                listener.tryAcquire(this); 
            }
        }
    }

    // -----------------------------------------------------------------------------
    private void checkProvisioning()
    {
        ConfigHost cfgHost = ConfigHost.getInstance();
        // Both reads pass an empty default; a null result is logged as a warning instead of its
        // value.
        String mdn = cfgHost.readValue(0, 0, "");
        String csoInfo = cfgHost.readValue(1, 0, "");

        if(mdn != null)
        {
            DebugLog.logDebug(23, "Mdn: " + mdn);
        }
        else
        {
            DebugLog.logWarning(23, "Mdn: null");
        }

        if(csoInfo != null)
        {
            DebugLog.logDebug(23, "Nai: " + csoInfo);
        }
        else
        {
            DebugLog.logWarning(23, "Nai: null");
        }

        // If any of the fields are missing, assume we are not provisioned.
        if(Validation.isValidPhone(mdn) && ConfigHost.isNonEmpty(csoInfo))
        {
            // Example: a first value that passes isValidPhone plus a non-empty second value leads
            // to setProvisioned(false) and a release. An empty second value leads to
            // setProvisioned(true), which calls tryAcquire when state is 3.
            setProvisioned(false);            
        }
        else
        {
            setProvisioned(true);
        }
    }

    // -----------------------------------------------------------------------------
    StateMachine listener = null;
    /**
     * Set in attach from EventDispatcher.getInstance().
     */
    protected EventDispatcher eventDispatcher = null;
    boolean provisionChecked = false;
}
