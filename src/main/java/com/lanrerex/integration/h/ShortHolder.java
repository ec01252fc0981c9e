package com.lanrerex.integration.h;

public final class ShortHolder
{
    public short value = 0;
    
    
    /**
     * Constructs a default ShortHolder instance. 
     * 
     */
    public ShortHolder()
    {
    }
    
    
    /**
     * Constructs a ShortHolder instance; the argument is ignored. 
     * 
     * @param unused not used
     */
    public ShortHolder( byte unused )
    {
    }
}
