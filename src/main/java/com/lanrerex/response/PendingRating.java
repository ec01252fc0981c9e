package com.lanrerex.response;

/**
 * Pending rating update.
 */

public final class PendingRating
{
    /**
     * Removed rating
     */
    public boolean removed;


    /**
     * Time of the rating update.
     */
    public long timestamp;
}
