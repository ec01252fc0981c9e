/*
 * Debug record for a failed transfer, holding an error code, a retryable flag and reason text;
 * execute() boxes them into an argument array and logs them at level 50.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class TransferFailMessage extends MetricRecord
{

	public TransferFailMessage( int retry, boolean flag, String errorText )
	{
		code = 810697031;
		errorCode = retry;
		retryable = flag;
		reason = errorText;
	}
	@Override
	public final void execute()
	{
		String s = "CM+RS t-fail ( %d, %b ) %s";
		Object aobj[] = new Object[3];
		aobj[0] = Integer.valueOf( errorCode );
		aobj[1] = Boolean.valueOf( retryable );
		// A null reason becomes an empty string, so the format always receives three arguments.
		aobj[2] = reason != null ? reason : "";
		DebugLog.logDebug( 50, s, aobj );
	}

	public int errorCode;
	public boolean retryable;
	public String reason;
}
