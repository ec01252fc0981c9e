/*
 * Debug record pairing a client id with a GET URL; execute() formats both into one level-50 debug
 * line and substitutes "null" for a missing URL.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class GetResultMessage extends MetricRecord
{

	public GetResultMessage( int clientId, String url )
	{
		code = 810697522;
		this.clientId = clientId;
		this.url = url;
	}

	@Override
	public final void execute()
	{
		DebugLog.logDebug( 50, "CM+RST %d get %s", clientId, ( url != null ) ? url : "null" );
	}

	public int clientId;
	public String url;
}
