/*
 * Callback interface that DeviceCapabilities calls on state changes and refreshes.
 */
package com.lanrerex.app.vnotes;

public interface ProgressUpdateListener
{

    public abstract void onStateChanged(int i);

    public abstract void onRefresh();
}
