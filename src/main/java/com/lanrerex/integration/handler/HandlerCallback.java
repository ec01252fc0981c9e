package com.lanrerex.integration.handler;

import com.lanrerex.vnotes.MessageFilter;

/**
 * Receives the events of a move of notes between folders, through {@link MessageFilter#accept}
 * once registered with VnoteManager.addListener.
 */
public interface HandlerCallback extends MessageFilter
{
}
