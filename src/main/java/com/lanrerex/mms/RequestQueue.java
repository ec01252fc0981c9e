package com.lanrerex.mms;

import com.lanrerex.blocking.CommandCode;
import com.lanrerex.integration.logging.Logger;

import java.util.Vector;

/**
 * FIFO of pending requests. Each entry is either a named request or a data payload.
 */
public final class RequestQueue extends Vector
{
	final MmsManager owner;

	protected RequestQueue( MmsManager manager )
	{
		super();
		this.owner = manager;
	}

	public static void init()
	{

	}

	/**
	 * Removes only the first entry whose type matches and whose name matches ignoring case.
	 * Entries with a null name never match.
	 */
	public final void removeByName( String name, int type )
	{
		int end = size();
		int i = 0;

		while ( i < end )
		{
			QueuedRequest e = (QueuedRequest)elementAt( i );
			if ( e.type == type && e.name != null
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

	/**
	 * Named requests always get kind 3. The type argument is stored as the entry's type, which the
	 * remove methods match on.
	 */
	public final void addRequest( String name, int type, CommandCode req )
	{
		Logger.assertTrue( name != null );
		QueuedRequest e = new QueuedRequest( owner );

		e.name = name;
		e.kind = 3;
		e.type = type;
		e.traceContext = req;
		add( e );
	}

	/**
	 * The type argument becomes kind and handlerType becomes type, so removeByKey matches
	 * handlerType. Offset and length must be nonzero. Segments are stored only when non-null, and
	 * then segmentCount must be nonzero.
	 */
	public final void addPayload( byte[] data, int offset, int length, String key, MmsSegment[] segments, int segmentCount, int type, int handlerType, CommandCode req )
	{
		Logger.assertTrue( data != null );
		Logger.assertTrue( offset != 0 );
		Logger.assertTrue( length != 0 );

		QueuedRequest e = new QueuedRequest( owner );

		e.data = data;
		e.offset = offset;
		e.length = length;

		if ( key != null )
		{
			e.key = key;
		}
		if ( segments != null )
		{
			Logger.assertTrue( segmentCount != 0 );
			e.segments = segments;
			e.segmentCount = segmentCount;
		}
		e.kind = type;
		e.type = handlerType;
		e.traceContext = req;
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
			QueuedRequest e = (QueuedRequest)elementAt( i );
			if ( e.type == type && e.key != null
			     &&
			     e.key.equalsIgnoreCase( key ) )
			{
				remove( i );
				break;
			}

			i += 1;
		}
		return;
	}

	/**
	 * For logging: the name if it is non-empty, otherwise the key, otherwise "null". An empty
	 * queue gives "empty".
	 */
	public final String describeHead()
	{
		String result;
		if ( isEmpty() )
		{
			result = "empty";
		}
		else
		{
			QueuedRequest e = (QueuedRequest)elementAt( 0 );
			if ( e.name != null
			     &&
			     e.name.length() > 0 )
			{
				result = e.name;
			}
			else if ( e.key != null )
			{
				result = e.key;
			}
			else
			{
				result = "null";
			}
		}
		return result;
	}
}
