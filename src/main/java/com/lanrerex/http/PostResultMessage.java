/*
 * Debug record for a POST result, built either plain or with a multipart boundary and part name;
 * execute() concatenates the values into one level-50 line.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class PostResultMessage extends MetricRecord
{

	public PostResultMessage( int clientId, int bytes )
	{
		code = 810697523;
		this.clientId = clientId;
		this.bytes = bytes;
		boundary = null;
		partName = null;
	}

	public PostResultMessage( int clientId, int bytes, String boundary, String partName )
	{
		code = 810697523;
		this.clientId = clientId;
		this.bytes = bytes;
		this.boundary = boundary;
		this.partName = partName;
	}

	@Override
	public final void execute()
	{
		// The multipart suffix appears only when boundary is non-null, and a null partName adds
		// nothing; e.g. clientId 3, bytes 120 and no boundary give "CM+RST 3 post 120".
		String s = "CM+RST " + clientId + " post " + bytes + (( boundary != null ) ? "Multipart " + boundary + " " + ( ( partName == null ) ? "" : partName ) : "");
		DebugLog.logDebug( 50, s );
	}

	public int clientId;
	public int bytes;
	public String boundary;
	public String partName;
}
