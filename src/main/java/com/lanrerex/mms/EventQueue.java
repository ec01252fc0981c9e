/*
 * Keeps a FIFO of QueueEntry records, each an integer type with an MmsPdu payload. enqueue appends
 * at the tail, and processNext removes the head and acts on it by type: it calls
 * MmsService.releaseString a fixed number of times for most types, or MmsService.deleteStaleFiles
 * for type 3.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;

import java.util.Vector;

public final class EventQueue extends Vector
{
	final MmsService owner;

	protected EventQueue( MmsService manager )
	{
		super();
		this.owner = manager;
	}

	public final void openLogs()
	{
		// Deletes the temporary file and the two numbered files through the owner's fileStore.
		owner.fileStore.deleteFile( "MM-TMP" );
		owner.fileStore.deleteFile( "MM-1" );
		owner.fileStore.deleteFile( "MM-2" );
	}

	/**
	 * The event must be non-null, which is asserted.
	 */
	public final void enqueue( int type, MmsPdu event )
	{
		DebugLog.assertCondition( event != null );
		QueueEntry e = new QueueEntry( owner );

		e.type = type;
		e.payload = event;

		add( e );
	}

	public final void clear2()
	{
		clear();
	}

	public final void processNext()
	{
		// An empty queue leaves processNext with nothing to do.
		if ( isEmpty() )
		{
			return;
		}

		// The head is removed before dispatch, so an entry of unknown type is dropped even though
		// the default case asserts.
		QueueEntry request = (QueueEntry)remove( 0 );

		// one releaseString() call per string field of the event
		switch ( request.type )
		{
			case 4:
			{
				MmsAckInd event = (MmsAckInd)request.payload;
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				break;
			}
			case 3:
			{
				IncomingMessage event = (IncomingMessage)request.payload;
				MmsService.deleteStaleFiles(event);
				break;
			}
			case 10:
			{
				MmsQueueRequest event = (MmsQueueRequest)request.payload;
				MmsService.releaseString();
				break;
			}
			case 2:
			{
				MmsRetrieveConf event = (MmsRetrieveConf)request.payload;
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				break;
			}
			case 5:
			{
				MmsReadReport event = (MmsReadReport)request.payload;
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				break;
			}
			// Types 1 and 6 both carry an MmsSendRequest and are handled the same way.
			case 1:
			case 6:
			{
				MmsSendRequest event = (MmsSendRequest)request.payload;
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				MmsService.releaseString();
				break;
			}
			default:
			{
				DebugLog.assertCondition( false );
			}
		}
	}
}
