/*
 * Abstract base for handlers that report readiness and receive integer event codes.
 */
package com.lanrerex.util;

public abstract class ActionHandler {

	public abstract boolean isReady();

	public abstract void onEvent(int eventType);
}
