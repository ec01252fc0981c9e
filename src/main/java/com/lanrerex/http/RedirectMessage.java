/*
 * Debug record for a redirect that stores the target location and logs it after a fixed prefix,
 * printing "null" when the location is absent.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RedirectMessage extends MetricRecord
{

	public RedirectMessage( String s )
	{
		code = 810697527;
		location = s;
	}
	@Override
	public final void execute()
	{
		String s = "CM+RST  redir to ";
		s = s + ( location == null ? "null" : location );
		DebugLog.logDebug( 50, s );
	}
	public String location;
}
