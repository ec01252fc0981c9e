/*
 * Debug record for a callback. The constructor copies four values, and execute() writes them
 * space-separated to the debug log at level 50, printing a null message as "null".
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class CallbackMessage extends MetricRecord
{

	public CallbackMessage( int flags, int result, int flag, String errorText )
	{
		code = 810697526;
		sessionId = flags;
		status = result;
		this.flags = flag;
		message = errorText;
	}
	@Override
	public final void execute()
	{
		String s = "CM+RST cb( " + sessionId + " " + status + " " + flags + " " + ( message == null ? "null" : message );
		DebugLog.logDebug( 50, s );
	}
	public int sessionId;
	public int status;
	public int flags;
	public String message;
}
