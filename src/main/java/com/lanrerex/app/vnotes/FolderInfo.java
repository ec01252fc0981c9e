/*
 * Holds a list position and a timestamp, read through getters by FolderInfoComparator.
 */
package com.lanrerex.app.vnotes;

public final class FolderInfo
{

    private int position;
    private long timestamp;

    public final int getPosition()
    {
        return position;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }
}
