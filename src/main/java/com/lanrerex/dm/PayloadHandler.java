/*
 * Base class for slot handlers; by default handlePayload returns 0 and onStateChanged does
 * nothing.
 */
package com.lanrerex.dm;

public abstract class PayloadHandler {
    public PayloadHandler() {
    }

    public void onStateChanged(int code, int value) {
    }

    public int handlePayload(Payload payload, Byte flags) {
        return 0;
    }
}
