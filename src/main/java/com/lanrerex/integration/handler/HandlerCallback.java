package com.lanrerex.integration.handler;

/**
 * Receives the events of a move of notes between folders.
 */
public interface HandlerCallback
{
	/**
	 * @return true if the event was handled.
	 */
	public boolean onMoveEvent(int eventType, long id, long vnoteFolder, Object data);
}
