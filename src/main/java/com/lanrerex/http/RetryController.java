/*
 * Drives retries for a RestClient. retry() rebuilds the current policy through RetrySchemeFactory,
 * and when a policy results it submits a retry record and has the policy report its delay back;
 * onDelay then forwards the code to the client's onStatus.
 */
package com.lanrerex.http;

import com.lanrerex.auth.StatusTracker;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetryController extends StatusTracker
{
	final RestClient owner;

	public RetryController( RestClient restClient )
	{
		this.owner = restClient;
		factory = new RetrySchemeFactory( owner );
	}

	/**
	 * Status is cleared before the scheme is rebuilt. policy.attempts is read only after the null
	 * check below.
	 */
	public final void retry( int statusCode )
	{
		DebugLog.assertCondition( true );
		status = 0;
		policy = ( ( RetrySchemeFactory )factory ).createScheme( policy, statusCode );
		if( policy != null )
		{
			MetricRecord.submit( owner.requestFactory.createRetryMessage( statusCode, policy.count ) );
			policy.reportDelay( this );
		}
		else
		DebugLog.logError( 50, "Retry scheme is null", new Object[0] );
	}

	@Override
	public final void onDelay( int statusCode )
	{
		// Negative codes go straight to onStatus, while other codes are first logged through the
		// factory's createMessage.
		if( statusCode < 0 )
		{
			policy.getCode();
			owner.onStatus( statusCode );
		}
		else
		{
			MetricRecord.submit( owner.requestFactory.createMessage( statusCode ) );
			RestClient restclient = owner;
			policy.getCode();
			restclient.onStatus( statusCode );
		}
	}
}
