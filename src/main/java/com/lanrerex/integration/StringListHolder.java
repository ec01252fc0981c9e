package com.lanrerex.integration;

/**
 * The StringListHolder class is used when passing a set of String objects by reference only.
 */

public final class StringListHolder
{
    /**
     * The number of string in the holder.
     */
    public int count = 0;
    
    /**
     * The actual strings stored in the holder.
     */
    public String[]		names = null;
}
