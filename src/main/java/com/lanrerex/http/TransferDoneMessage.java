/*
 * Debug record for a finished transfer, holding a retry flag and detail text; it logs them at
 * level 50 and prints a null detail as an empty string.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class TransferDoneMessage extends MetricRecord
{

	public TransferDoneMessage( boolean flag, String s )
	{
		code = 810697032;
		retry = flag;
		detail = s;
	}

	@Override
	public final void execute()
	{
		DebugLog.logDebug( 50, "CM+RS t-done ( retry=%b ) %s", Boolean.valueOf( retry ), detail != null ? detail : "" );
	}

	public boolean retry;
	public String detail;
}
