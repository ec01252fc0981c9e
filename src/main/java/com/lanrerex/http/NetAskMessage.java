/*
 * Debug record with no fields; execute() writes the fixed line "CM+RST ask for net" at level 50.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class NetAskMessage extends MetricRecord
{

	public NetAskMessage()
	{
		code = 810697528;
	}

	@Override
	public final void execute()
	{
		DebugLog.logDebug( 50, "CM+RST ask for net" );
	}
}
