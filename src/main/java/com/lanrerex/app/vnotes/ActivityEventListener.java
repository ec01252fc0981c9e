package com.lanrerex.app.vnotes;

/**
 * Interface for listeners of subscription events.
 */
public interface ActivityEventListener
{
    /**
    * Implementing classes will be notified here when the state of the
    * subscription has changed to something else.
    */
    public void onStateChanged(int currentState);

    /**
    * Implementing classes will be notified here when the subscription service has
    * been reset.
    */
    public void onReset();
}
