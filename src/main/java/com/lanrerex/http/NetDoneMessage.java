/*
 * Debug record with no fields; execute() writes the fixed line "CM+RST done with net" at level 50.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class NetDoneMessage extends MetricRecord
{

	public NetDoneMessage()
	{
		code = 810697529;
	}

	@Override
	public final void execute()
	{
		DebugLog.logDebug( 50, "CM+RST done with net" );
	}
}
