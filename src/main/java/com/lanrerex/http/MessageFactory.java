/*
 * Abstract builders for log records; RetryController and StateTracker call them through
 * RestClient.requestFactory and submit the results.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.MetricRecord;

public abstract class MessageFactory
{

	public abstract MetricRecord createMessage( int i );

	public abstract MetricRecord createMessageWithArg( int i, int j );

	public abstract MetricRecord createRetryMessage( int i, int j );
}
