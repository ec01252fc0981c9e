package com.lanrerex.features;

/**
 * Device-management switches: DM sync and auto provisioning run; forced acks and DM notify
 * tracing are debug aids and stay off.
 */
public final class DebugFlags {
    public static final boolean dmEnabled = true;
    public static final boolean autoProvisionEnabled = true;
    public static final boolean forceAck = false;
    public static final boolean DM_NOTIFY = false;
}
