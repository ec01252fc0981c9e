/*
 * Holds a mutable key and value string, both starting null.
 */
package com.lanrerex.vtt;

/**
 * VttPair is a string pair.
 */
public final class VttPair
{
    public String  key = null;
    
    public String  value = null;
}
