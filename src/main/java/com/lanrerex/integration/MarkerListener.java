package com.lanrerex.integration;

/**
 * 
 * Marks all registered listener to the managed objects.
 */
public interface MarkerListener
{
}
