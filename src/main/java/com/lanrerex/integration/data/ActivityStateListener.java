package com.lanrerex.integration.data;

/**
 * Marks the services, caches and screens that follow the activity state of the app.
 */
public interface ActivityStateListener
{
}
