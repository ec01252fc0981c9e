package com.lanrerex.core;

import com.lanrerex.runtime.StartupStep;

/**
 * A service that StartupManager starts in slot order, then stops in the same order.
 */
public interface StartupService extends StartupStep {
}
