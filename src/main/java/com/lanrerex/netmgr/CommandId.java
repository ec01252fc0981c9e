package com.lanrerex.netmgr;

/**
 * Mutable holder for the numeric code that CommandFormatter looks up.
 */
public final class CommandId {
    /** Command code to be processed */
    public int code;

    public CommandId(final int commandCode) {
        code = commandCode;
    }
}
