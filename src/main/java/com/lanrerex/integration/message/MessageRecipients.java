/*
 * Keeps recipient strings for a message in the order they were added.
 */
package com.lanrerex.integration.message;

import java.util.Vector;

public class MessageRecipients {
    /**
     * The three flag values are distinct bits, so they can be combined with bitwise OR.
     */
    public final int FLAG_FIRST = 1;
    public final int FLAG_SECOND = 2;
    public final int FLAG_THIRD = 4;
    private int state = 0;
    private Vector recipients = new Vector();
    private Vector parts = new Vector();

    MessageRecipients() {
    }

    public final int recipientCount() {
        return this.recipients.size();
    }

    public final void addRecipient(String str) {
        this.recipients.addElement(str);
    }

    public final String getFirstRecipient() {
        // Throws ArrayIndexOutOfBoundsException when no recipient has been added.
        return (String) this.recipients.elementAt(0);
    }
}
