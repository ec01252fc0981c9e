package com.lanrerex.integration;

/**
 * The FlagHolder class is used when passing flag by reference only.<br>
 */
public final class FlagHolder 
{
    /**
     * The flag's value.
     */
    public boolean enabled = false;

    /**
     * Create a new FlagHolder.
     */
    public FlagHolder(){}
    
    /**
     * Create a new FlagHolder with the flag unset.
     * @param b not used.
     */
    public FlagHolder(final byte b) {
        // The byte argument only selects this overload; the result equals the default.
        this.enabled = false;
    }
}
