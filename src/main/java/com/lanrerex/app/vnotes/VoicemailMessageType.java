/*
 * Message types, each bound to a fixed package-visible code from 1 to 4 in declaration order.
 */
package com.lanrerex.app.vnotes;

public enum VoicemailMessageType {
    WELCOMEVOCEMAIL_MESSAGE_TYPE(1),
    ACTIVATION_MESSAGE_TYPE(2),
    REGULARVOICEMAIL_MESSAGE_TYPE(3),
    TRIALEXPIRATION_MESSAGE_TYPE(4);
    
    
    int code;

    private VoicemailMessageType(int code) {
        this.code = code;
    }
}
