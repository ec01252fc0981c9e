/*
 * Callback bound to one ProvisioningSession that answers port and status-key queries from it and
 * flushes its pending work on initialize. On a status change it queues an acknowledgement and may
 * advance the receive side.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.mms.MmsCallbackBase;

public final class ProvisioningCallback extends MmsCallbackBase
{
    final ProvisioningSession session;

    protected ProvisioningCallback(ProvisioningSession session)
    {
        this.session = session;
    }

    public final void initialize()
    {
        flushPending();
    }

    @Override
    public final void onStatusChanged(String notifyTag)
    {
        if (this.session.ackQueue != null)
        {
            // The clock reading, cast to int, is the ack's id, and advance runs only from receive
            // state 1; otherwise the queued ack waits for the next advance call.
            this.session.ackQueue.enqueue((int)com.lanrerex.core.Clock.now(), 129, notifyTag);
            if (1 == this.session.recvState.getState())
                this.session.advance();
        }
    }

    @Override
    public final int getPortNumber()
    {
        return this.session.accountKey();
    }

    @Override
    public final short getStatusKeyValue()
    {
        return this.session.getStatusKey();
    }
}
