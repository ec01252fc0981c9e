package com.lanrerex.integration;

/**
 * The ByteBufferHolder class is used when passing byte array by reference only.
 */
public final class ByteBufferHolder 
{
    /** 
     * The stored byte buffer.
     */
    public byte[] data = null;

    /**
     * Counter of actually used bytes in buffer.
     */
    public int count = 0;

    /**
     *  Instance initializer that starts with an empty buffer.
     */
    {
        // Runs before every constructor body, so the byte constructor ends with data null and the
        // other with an empty array.
        this.data = new byte[0];
    }

    /**
     * Create a new ByteBufferHolder.
     */
    public ByteBufferHolder(){}
    
    /**
     * Create a new ByteBufferHolder without a buffer.
     * @param b not used.
     */
    public ByteBufferHolder(final byte b) {
        // count is independent of data and is not reset here.
        this.data = null;
    }
}
