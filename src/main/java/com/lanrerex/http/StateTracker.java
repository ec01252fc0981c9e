/*
 * Tracks a client's integer state. start() must run before setState, which submits a record built
 * from the old and new state; called without start, setState asserts but still stores the new
 * state.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class StateTracker
{

	public StateTracker( RestClient restclient )
	{
		owner = restclient;
		stateNames = (new String[] {
			"startup", "empty", "active", "pending retry", "<stopped>"
		});
		stateIndex = -1;
	}

	public final void start()
	{
		started = 1;
		state = 0;
	}

	public final void setState( int newState )
	{
		if( started == 1 )
			MetricRecord.submit( owner.requestFactory.createMessageWithArg( state, newState ) );
		else
			DebugLog.assertCondition( false );
		state = newState;
	}

	public final int getState()
	{
		return state;
	}

	public final String stateNames[];
	public int stateIndex;
	final RestClient owner;
	private int state;
	private int started;
}
