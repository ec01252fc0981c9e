/*
 * Holds three integer limits with defaults 50, 150 and 500, plus a text field that starts empty.
 */
package com.lanrerex.app.vnotes;

final class ThrottleSettings {
    public int defaultLimit;
    public int largeLimit;
    public int smallLimit;
    public String text;

    ThrottleSettings()
    {
        defaultLimit = 150;
        smallLimit = 50;
        largeLimit = 500;
        text = "";
    }
}
