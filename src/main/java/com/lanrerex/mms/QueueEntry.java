package com.lanrerex.mms;

/**
 * QueueEntry is an internal class used by EventQueue to track pending events.
 */
public final class QueueEntry {

    /**
     * Event type; see EventQueue.processNext for the values it handles.
     */
    int type;
    MmsPdu payload;

    final MmsService session;

    protected QueueEntry (MmsService session) {
        this.session = session;
    }
}
