package com.lanrerex.integration.h;

public final class ObjectHolder
{
    public Object value;
    
    
    /**
     * Constructs an ObjectHolder instance. 
     * 
     * @param objectValue the holder value
     */
    public ObjectHolder( Object objectValue )
    {
        value = objectValue;
    }
}
