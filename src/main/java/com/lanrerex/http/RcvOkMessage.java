/*
 * Debug record holding a received count and a total count, logged space-separated after the
 * ">rcvOk" marker at level 50.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RcvOkMessage extends MetricRecord
{

	public RcvOkMessage( int i, int j )
	{
		code = 810697029;
		received = i;
		total = j;
	}

	@Override
	public final void execute()
	{
		DebugLog.logDebug( 50, "CM+RS >rcvOk " + received + " " + total );
	}

	public int received;
	public int total;
}
