/*
 * Delay settings defaulting to start 150, step 50 and maximum 500, with an empty label.
 */
package com.lanrerex.app.vnotes;

final class TimingSettings {
    public String label;
    public int maxDelay;
    public int startDelay;
    public int stepDelay;

    public TimingSettings() {
        startDelay = 150;
        stepDelay = 50;
        maxDelay = 500;
        label = "";
    }
}
