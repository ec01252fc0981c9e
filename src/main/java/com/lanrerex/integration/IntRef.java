package com.lanrerex.integration;

/**
 * The IntRef class is used when passing integer value by reference only.<br>
 * Values set on one side of the method call will be visible also on 
 * the other side.
 */
public final class IntRef
{
    /** 
     * The stored integer value.
     */
    public int value=0;
    
    /**
     * Create an empty IntRef.
     */
    public IntRef(){}
    
    /**
     * Create a new IntRef.
     * @param ivalue the value to be stored in the new IntRef.
     */
    public IntRef(final int ivalue) {
        // The field is public and plain, so both sides share one unsynchronised int.
        this.value = ivalue;
     }
}
