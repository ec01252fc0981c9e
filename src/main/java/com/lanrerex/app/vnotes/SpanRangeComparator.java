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
    public final int compare(Object lhs, Object rhs)
    {
        int result = -1;
        
        LinkMatch first = (LinkMatch) lhs;
        LinkMatch second = (LinkMatch) rhs;
        
        if (first.start < second.start)
        {
            // start of first < start of second.
            result = -1;
        }
        else if (first.start > second.start)
        {
            // start of first > start of second.
            result = 1;
        }
        else
        {
            // Same start location: the longer range comes first.
            if (first.end < second.end)
            {
                // end of first < end of second.
                result = 1;
            }
            else if (first.end > second.end)
            {
                // end of first > end of second.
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
