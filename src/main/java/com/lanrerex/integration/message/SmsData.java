/*
 * Holds one SMS's body, sender and timestamp. The string setters copy their argument and throw
 * NullPointerException on null; the getters return null, or 0 for the timestamp, until set.
 */
package com.lanrerex.integration.message;

public final class SmsData {
    private String body = null;
    private String sender = null;
    private long timestamp = 0;

    public final String getBody() {
        return this.body;
    }

    public final void setTimestamp(long j) {
        this.timestamp = j;
    }

    public final void setBody(String str) {
        this.body = new String(str);
    }

    public final String getSender() {
        return this.sender;
    }

    public final void setSender(String str) {
        this.sender = new String(str);
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
