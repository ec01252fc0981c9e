package com.lanrerex.integration.handler;

import com.lanrerex.vnotes.MessageFilter;

/**
 * Receives the events of a move of notes between folders, through MessageFilter.accept (true if
 * the event was handled).
 */
public interface HandlerCallback extends MessageFilter
{
}
