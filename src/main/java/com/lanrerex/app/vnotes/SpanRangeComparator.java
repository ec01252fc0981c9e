package com.lanrerex.app.vnotes;

import java.util.Comparator;

/**
* Ascending start offset comparator used for finding overlaps between pairs of
* matches.
*/
final class SpanRangeComparator implements Comparator
{
    /**
     * Orders by ascending start. Equal starts put the larger end first, so the containing span
     * comes before the spans inside it, which removeOverlaps relies on.
     */
    @Override
    public final int compare(Object obj1, Object obj2)
    {
        int result = -1;
        
        LinkMatch linkMatch1 = (LinkMatch) obj1;
        LinkMatch linkMatch2 = (LinkMatch) obj2;
        
        if (linkMatch1.start < linkMatch2.start)
        {
            // start of obj1 < start of obj2.
            result = -1;
        }
        else if (linkMatch1.start > linkMatch2.start)
        {
            // start of obj1 > start of obj2.
            result = 1;
        }
        else
        {
            // Same start location: the longer range comes first.
            if (linkMatch1.end < linkMatch2.end)
            {
                // end of obj1 < end of obj2.
                result = 1;
            }
            else if (linkMatch1.end > linkMatch2.end)
            {
                // end of obj1 > end of obj2.
                result = -1;
            }
            else
            {
                // Same range.
                result = 0;
            }
        }
        
        return result;
    }
    
    /** Object equality is not used in this logic. */
    @Override
    public final boolean equals(Object obj)
    {
        // Returns false for every object, including this one.
        return false;
    }
}
