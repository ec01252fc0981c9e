/*
 * Plain holder for a transcription group; VttResponseLoader.firstEntry returns the first one in a
 * response, and both Vectors start null.
 */
package com.lanrerex.vtt;

import java.util.Vector;

/**
 * VttGroup is a container class used to represent a voice to text transcription.
 */
public final class VttGroup
{
    public String  title = null;
    
    public String  subtitle = null;
    
    public String  description = null;
    
    public String  imageUrl = null;
    
    public Vector  items = null;

    public Vector  children = null;
}
