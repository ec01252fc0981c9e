package com.lanrerex.integration;

/**
 * Receives the response data of an HTTP connection: the DataChannel callbacks.
 */
public interface HttpListener extends DataChannel
{
}
