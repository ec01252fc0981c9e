package com.lanrerex.integration.h;

public final class IntHolder
{
    public int value = 0;
    
    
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
