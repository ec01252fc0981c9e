package com.lanrerex.integration;

/**
 * The LongRef class is used when passing long value by reference only.<br>
 */
public final class LongRef 
{
    /**
     * The long value.
     */
    public long value=0;

    /**
     * Create a new LongRef.
     */
    public LongRef(){}
    
    /**
     * Create a new LongRef holding zero.
     * @param b not used.
     */
    public LongRef(final byte b) {
        // The argument only selects this overload; the result equals the default.
        this.value = 0L;
    }
}
