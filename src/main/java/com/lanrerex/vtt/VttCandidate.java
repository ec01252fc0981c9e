/*
 * Holds one scored transcription candidate; findHighestScore parses scoreText as a float and
 * counts a null scoreText as zero.
 */
package com.lanrerex.vtt;

import java.util.Vector;

/**
 * VttCandidate is a transcription unit.
 */
public final class VttCandidate
{
    public String  scoreText = null;
    
    public String  label = null;
    
    public String  value = null;
    
    public String  url = null;
    
    public Vector  children = null;
}
