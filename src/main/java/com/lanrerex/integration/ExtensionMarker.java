package com.lanrerex.integration;

/**
 * Marker interface - an empty interface with no members.
 */

public interface ExtensionMarker 
{

}
