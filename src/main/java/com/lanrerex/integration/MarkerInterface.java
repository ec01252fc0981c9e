package com.lanrerex.integration;

/**
 * Marker interface.
 */

public interface MarkerInterface 
{
}
