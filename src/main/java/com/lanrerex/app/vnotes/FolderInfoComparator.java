package com.lanrerex.app.vnotes;

import java.util.Comparator;

public final class FolderInfoComparator
    implements Comparator
{

    /**
     * Sorts ascending by timestamp, then by position. Equal timestamps with positions 2 and 5 give
     * -1.
     */
    public final int compare(Object obj, Object obj1)
    {
        FolderInfo folderinfo = (FolderInfo)obj;
        FolderInfo folderinfo1 = (FolderInfo)obj1;
        int i = folderinfo.getPosition();
        int j = folderinfo1.getPosition();
        long l = folderinfo.getTimestamp();
        long l1 = folderinfo1.getTimestamp();
        if(l >= l1)
        {
            if(l > l1)
                return 1;
            if(i >= j)
                return i > j ? 1 : 0;
        }
        return -1;
    }
}
