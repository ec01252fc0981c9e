package com.lanrerex.core;

import com.lanrerex.runtime.StartupStep;

/**
 * A service started and stopped in slot order by the startup sequence (runtime NetworkManager).
 */
public interface NetworkListener extends StartupStep {
}
