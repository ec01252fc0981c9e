/*
 * Byte buffer bound to an HttpConnection, with a position, a mark and a limit over a data array
 * that stays null until allocate is called.
 */
package com.lanrerex.auth;

import com.lanrerex.integration.diagnostics.DebugLog;

public final class ChunkBuffer {
    final HttpConnection transport;

    public int mark;
    public int position;

    protected int  limit;
    protected byte[] data;

    public ChunkBuffer(HttpConnection transport) {
        this.transport = transport;
    }

    public final int remaining() {
        return limit - position;
    }



    /**
     * Replaces any earlier array and sets both cursors to zero, so remaining() then equals size.
     */
    public final void allocate(int size) {
        DebugLog.assertCondition(size > 0);

        data = new byte[size];
        limit = size;
        mark = 0;
        position = 0;
    }
}
