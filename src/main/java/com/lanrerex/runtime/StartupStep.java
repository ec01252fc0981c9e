/*
 * A step that NetworkManager starts in phase 0 and stops in phase 1.
 */
package com.lanrerex.runtime;

public interface StartupStep {
    void start();

    void stop();
}
