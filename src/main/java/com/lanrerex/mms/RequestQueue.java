/*
 * Holds PendingRequest entries in insertion order for MmsService. Entries are added either by name
 * with kind 3 (addNamedEntry) or as a data buffer with optional segments and a fallback name
 * (addDataEntry). removeMatching and removeByKey each drop one entry by tag and name, and peekName
 * reports the head entry's label.
 */
package com.lanrerex.mms;

import com.lanrerex.netmgr.CommandId;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.util.Vector;

public final class RequestQueue extends Vector
{
	final MmsService owner;

	protected RequestQueue( MmsService manager )
	{
		super();
		this.owner = manager;
	}

	public static void init()
	{

	}

	/**
	 * Removes only the first entry whose tag equals type and whose name matches ignoring case.
	 * Stopping right after remove keeps the stale loop bound from being used, and no match leaves
	 * the queue unchanged.
	 */
	public final void removeMatching( String name, int type )
	{
		int end = size();
		int i = 0;

		while ( i < end )
		{
			PendingRequest e = (PendingRequest)elementAt( i );
			if ( e.tag == type && e.name != null
			     &&
			     e.name.equalsIgnoreCase( name ) )
			{
				remove( i );
				break;
			}

			i += 1;
		}
		return;
	}

	public final void addNamedEntry( String name, int type, CommandId req )
	{
		DebugLog.assertCondition( name != null );
		PendingRequest e = new PendingRequest( owner );

		e.name = name;
		e.kind = 3;
		e.tag = type;
		e.handler = req;
		add( e );
	}

	/**
	 * data must be non-null, with nonzero offset and length. chunks are set only when segments is
	 * given, and segmentCount must then be nonzero.
	 */
	public final void addDataEntry( byte[] data, int offset, int length, String key, MmsLogEntry[] segments, int segmentCount, int type, int handlerType, CommandId req )
	{
		DebugLog.assertCondition( data != null );
		DebugLog.assertCondition( offset != 0 );
		DebugLog.assertCondition( length != 0 );

		PendingRequest e = new PendingRequest( owner );

		e.data = data;
		e.dataOffset = offset;
		e.dataLength = length;

		if ( key != null )
		{
			e.fallbackName = key;
		}
		if ( segments != null )
		{
			DebugLog.assertCondition( segmentCount != 0 );
			e.chunks = segments;
			e.chunkCount = segmentCount;
		}
		e.kind = type;
		e.tag = handlerType;
		e.handler = req;
		add( e );
	}

	public final void clear3()
	{
		clear();
	}

	public final void removeByKey( String key, int type )
	{
		int end = size();
		int i = 0;

		while ( i < end )
		{
			PendingRequest e = (PendingRequest)elementAt( i );
			if ( e.tag == type && e.fallbackName != null
			     &&
			     e.fallbackName.equalsIgnoreCase( key ) )
			{
				remove( i );
				break;
			}

			i += 1;
		}
		return;
	}

	/**
	 * Returns the head entry's name if it is non-empty, else its fallbackName, else "null". An
	 * empty queue gives "empty".
	 */
	public final String peekName()
	{
		String result;
		if ( isEmpty() )
		{
			result = "empty";
		}
		else
		{
			PendingRequest e = (PendingRequest)elementAt( 0 );
			if ( e.name != null
			     &&
			     e.name.length() > 0 )
			{
				result = e.name;
			}
			else if ( e.fallbackName != null )
			{
				result = e.fallbackName;
			}
			else
			{
				result = "null";
			}
		}
		return result;
	}
}
