/*
 * Debug record holding one received count; execute() logs it after the "<rcvOk" marker at level
 * 50.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RcvAckMessage extends MetricRecord
{

	public RcvAckMessage( int i )
	{
		code = 810697030;
		received = i;
	}
	@Override
	public final void execute()
	{
		DebugLog.logDebug( 50, "CM+RS <rcvOk " + received );
	}

	public int received;
}
