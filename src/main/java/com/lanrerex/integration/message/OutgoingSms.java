/*
 * Adds a single address to a recipient list; setAddress stores a copy and throws
 * NullPointerException on null.
 */
package com.lanrerex.integration.message;

public final class OutgoingSms extends MessageRecipients {
    private String address = null;

    public final void setAddress(String str) {
        this.address = new String(str);
    }

    public final String getAddress() {
        return this.address;
    }
}
