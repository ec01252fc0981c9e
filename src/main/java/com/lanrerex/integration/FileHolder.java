package com.lanrerex.integration;

import java.io.RandomAccessFile;

/**
 * The FileHolder class is used when passing File object by reference only.<br>
 */
public final class FileHolder 
{
    
    /**
     * The file's value stored in the holder.
     */
    public RandomAccessFile file = null;
}
