package com.lanrerex.vtt;

/**
 * A pending rating entry.
 */
public final class PendingRating {
    /**
     * Units are not set in this class.
     */
    public long timestamp;

    /**
     * True if the entry is dropped after a successful rating update.
     */
    public boolean cancelled;
}
