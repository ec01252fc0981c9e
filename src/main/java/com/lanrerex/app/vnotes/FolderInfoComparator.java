/*
 * Orders FolderInfo objects by timestamp ascending and breaks ties by position ascending.
 */
package com.lanrerex.app.vnotes;

import java.util.Comparator;

public final class FolderInfoComparator
    implements Comparator
{

    public final int compare(Object lhs, Object rhs)
    {
        FolderInfo first = (FolderInfo)lhs;
        FolderInfo second = (FolderInfo)rhs;
        int firstPosition = first.getPosition();
        int secondPosition = second.getPosition();
        long firstTime = first.getTimestamp();
        long secondTime = second.getTimestamp();
        // Returns 0 only when both fields are equal. For example, time 5 and position 2 against
        // time 5 and position 1 gives 1, and time 4 against time 5 gives -1.
        if(firstTime >= secondTime)
        {
            if(firstTime > secondTime)
                return 1;
            if(firstPosition >= secondPosition)
                return firstPosition > secondPosition ? 1 : 0;
        }
        return -1;
    }
}
