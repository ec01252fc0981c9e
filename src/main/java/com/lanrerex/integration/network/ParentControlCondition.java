/*
 * Defines a power condition, passing 9 to PowerStateMachine, that only records the StateMachine
 * given to attach and forgets it on activation. It makes no acquire or release calls of its own,
 * and onRelease does nothing.
 */
package com.lanrerex.integration.network;

import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.netmgr.StateMachine;

public final class ParentControlCondition extends PowerStateMachine
{
    // -----------------------------------------------------------------------------
    public ParentControlCondition()
    {
        super(9);
    }

    // -----------------------------------------------------------------------------
    @Override
    public final String getName()
    {
        return "ParentControl";
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void attach(StateMachine inListener)
    {
        listener = inListener;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onActivate()
    {
        // After activation the condition holds no reference to the machine until attach is called
        // again.
        listener = null;
    }

    // -----------------------------------------------------------------------------
    @Override
    public final void onRelease()
    {
        return;
    }

    // -----------------------------------------------------------------------------
    StateMachine listener = null;
}
