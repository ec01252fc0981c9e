package com.lanrerex.integration.h;

import com.lanrerex.integration.holders.IntRef;

public final class IntHolder extends IntRef
{
    
    
    /**
     * Constructs a default IntHolder instance. 
     * 
     */
    public IntHolder()
    {
    }
    
    
    /**
     * Constructs an IntHolder instance with a value of 0; the argument is ignored. 
     * 
     * @param unused not used
     */
    public IntHolder( byte unused )
    {
        value = 0;
    }
}
