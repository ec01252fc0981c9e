/*
 * Ties a notification queue to the MMS transaction manager. tick calls the inherited loadOldest,
 * and a high notification saves an acknowledgement for a file and may start the next inbound step.
 */
package com.lanrerex.vnotes;

import com.lanrerex.core.Clock;
import com.lanrerex.mms.NotificationQueue;

public final class SessionCallback extends NotificationQueue
{
    final MmsTransactionManager manager;

    protected SessionCallback(MmsTransactionManager manager)
    {
        super();
        this.manager = manager;
    }

    public final void tick()
    {
        loadOldest();
    }

    @Override
    public final void handleHighNotification(String fileName)
    {
        // record the file unless it is the one already pending
        if (manager.retrievalState != null &&
            (manager.pendingAddress != null && fileName != null ?
                !manager.pendingAddress.equalsIgnoreCase(fileName) :
                true))
        {
            // The time is cast to int, which keeps only its low 32 bits. A null fileName passes
            // the check, as does any name when pendingAddress is null; VN-0001.AMR against a
            // pending vn-0001.amr is skipped.
            manager.retrievalState.saveAck(
                (int)Clock.currentTime(), 129, fileName);
            // The next inbound item is processed only while the manager's state reads 1.
            if (1 == manager.state.getState())
            {
                manager.processNextInbound();
            }
        }
    }

    @Override
    public final int getType()
    {
        return manager.getLogId();
    }

    @Override
    public final short getDbId()
    {
        return 24729;
    }
}
