/*
 * Holds a titled transcription part; every field, including the items Vector, starts null.
 */
package com.lanrerex.vtt;

import java.util.Vector;

/**
 * VttSection is a transcription part containing a list of items.
 */
public final class VttSection
{
    public String  title = null;
    
    public String  description = null;
    
    public Vector  items = null;
}
