package com.lanrerex.integration;

/**
 * The Counter class is used for counting events<br>
 */
public final class Counter 
{
    /**
     * The counter's value.
     */
    public int value = 0;  
    
    /**
     * Create a new Counter and zero it.
     */
    public Counter(){}
    
    /**
     * Create a new Counter.
     * @param ivalue the value to be stored in the new Counter.
     */
    public Counter(final int ivalue) {
        // value is a plain public int; concurrent increments need outside locking.
        this.value = ivalue;
     }
}
