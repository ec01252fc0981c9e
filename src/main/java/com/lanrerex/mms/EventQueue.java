package com.lanrerex.mms;

import com.lanrerex.integration.logging.Logger;

import java.util.Vector;

/**
 * FIFO of queued MMS events. Each dispatch() handles one event, oldest first.
 */
public final class EventQueue extends Vector
{
	final MmsManager owner;

	protected EventQueue( MmsManager manager )
	{
		super();
		this.owner = manager;
	}

	public final void openLogs()
	{
		owner.fileOps.delete( "MM-TMP" );
		owner.fileOps.delete( "MM-1" );
		owner.fileOps.delete( "MM-2" );
	}

	public final void enqueue( int type, MmsEvent event )
	{
		Logger.assertTrue( event != null );
		QueuedEvent e = new QueuedEvent( owner );

		e.type = type;
		e.event = event;

		add( e );
	}

	public final void clear2()
	{
		clear();
	}

	/**
	 * Does nothing when empty. The entry is removed before the switch, so an unknown type still
	 * drops it. A type that does not match its event class throws ClassCastException.
	 */
	public final void dispatch()
	{
		if ( isEmpty() )
		{
			return;
		}

		QueuedEvent request = (QueuedEvent)remove( 0 );

		// one releaseString() call per string field of the event
		switch ( request.type )
		{
			case 4:
			{
				// Three releases, one each for key, subject and sender.
				IndicationEvent event = (IndicationEvent)request.event;
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				break;
			}
			case 3:
			{
				ActionEvent event = (ActionEvent)request.event;
				owner.processEvent(event);
				break;
			}
			case 10:
			{
				FinishEvent event = (FinishEvent)request.event;
				MmsManager.releaseString();
				break;
			}
			case 2:
			{
				CompletionEvent event = (CompletionEvent)request.event;
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				break;
			}
			case 5:
			{
				// Four releases, one each for title, body, from and messageId.
				MessageEvent event = (MessageEvent)request.event;
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				break;
			}
			// Types 1 and 6 both carry a DeliveryEvent.
			case 1:
			case 6:
			{
				DeliveryEvent event = (DeliveryEvent)request.event;
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				MmsManager.releaseString();
				break;
			}
			default:
			{
				Logger.assertTrue( false );
			}
		}
	}
}
