package com.lanrerex.integration;

/**
 * 
 * Marker interface to pass Integration layer object references and as argument
 * and returns.
 */
public interface IntegrationMarker
{
}
