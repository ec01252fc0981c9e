package com.lanrerex.integration;

/**
 * Listener for connection state changes.
 */

public interface CallStateListener 
{
    /**
     * Called when the state changes.
     * 
     * @param oldState The old state.
     * @param newState The new state.
     */
    public void onStateChanged(int oldState, int newState);
    
    /**
     * Called when device enters or exits airplane mode.
     * 
     * @param enabled airplane mode state.
     */
    public void onAirplaneMode(boolean enabled);
    
    /**
     * Called when network changes.
     */
    public void onNetworkChanged(boolean direct, boolean change, boolean mms);
    
    /**
     * Called when an error occurs.
     * 
     * @param errCode error code.
     */
    public void onErrorCode(int errCode);
    
}
