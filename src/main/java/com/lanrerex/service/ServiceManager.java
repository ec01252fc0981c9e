/*
 * Starts, stops and schedules the app's services through static state. start brings up the event
 * manager, configuration, network, dispatcher, and the messaging, voicemail and optional VTT
 * services, leaving state at AS_Busy. stop tears them down in two passes and ends at AS_Shutdown.
 * nextDelay asks each module for its next due time and returns the shortest wait in milliseconds.
 */
package com.lanrerex.service;

import com.lanrerex.blocking.NetManager;
import com.lanrerex.build.Config;
import com.lanrerex.core.Clock;
import com.lanrerex.core.EventManager;
import com.lanrerex.core.KeySequence;
import com.lanrerex.core.StartupManager;
import com.lanrerex.dispatch.Dispatcher;
import com.lanrerex.dmfiles.DmService;
import com.lanrerex.events.VnotesService;
import com.lanrerex.http.RestService;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.connectivity.NetworkMonitor;
import com.lanrerex.integration.file.CM_FileReceiver;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.mms.MmsManager;
import com.lanrerex.vtt.VttService;

public final class ServiceManager
{
	private static final int AS_Shutdown					= 0;
	private static final int AS_Running						= 1;
	private static final int AS_Busy						= 2;
	private static final int AS_DoPro						= 3;
	private static final int AS_Exiting						= 4;

	/**
	 * Set to AS_Running during start, AS_Busy after start and between polls, AS_DoPro inside
	 * nextDelay, AS_Exiting during stop, and AS_Shutdown at the end of stop.
	 */
	private static int    state							= AS_Shutdown;
	private static boolean busy								= false;


	private static EventManager cacheManager 						= null;
	private static Dispatcher eventManager				= null;
	private static ConfigStore connection					= null;
	private static StartupManager networkMonitor							= null;
	private static MmsManager dataStore							= null;
	private static RestService scheduler							= null;
	private static DmService messageService						= null;
	private static VnotesService storage								= null;
	private static VttService sessionManager								= null;
	private static KeySequence poller						= null;



	public static void start()
	{
		state    = AS_Running;
		busy     = false;

		long tick = Clock.ticks();
		long time = Clock.utcTime();

		Logger.logInfo( 23, CM_App.getVersionString() );
		Logger.logInfo( 23, "tick time: %d", tick );
		Logger.logInfo( 23, "utc time: %d", time );

		cacheManager = EventManager.getInstance();
		                       cacheManager.clearAll();
		connection = ConfigStore.getInstance();
		            connection.reload();
		                   NetManager.getInstance().init();
		networkMonitor = StartupManager.getInstance();
				       networkMonitor.start();

		       eventManager = Dispatcher.getInstance();
		       eventManager.start();

		dataStore = MmsManager.getInstance();

		scheduler = RestService.getInstance();

		    messageService = DmService.getInstance();

		    boolean vvmFlag = Config.vvmEnabled;

		    storage = VnotesService.getInstance();
		    storage.initialize();

	        // VttService is set up only when Config.vttEnabled; otherwise sessionManager stays
	        // null and stop skips it.
	        if (Config.vttEnabled)
	        {
	            sessionManager = VttService.getInstance();
	            sessionManager.initialize();
	        }

		poller = KeySequence.getInstance();
		poller.reset();

		state = AS_Busy;

		CM_FileReceiver.register();

		messageService.clearSlots();
	}

	/**
	 * Each step checks for null, so stop also works after a partial start. The first pass stops or
	 * flushes each service while all of them still exist; the second pass resets and nulls each
	 * one, releasing ConfigStore and then the event manager last.
	 */
	public static void stop()
	{
		state = AS_Exiting;

		if( storage!=null )
		    storage.release();

		if( sessionManager!=null )
		    sessionManager.shutdown();

		if( messageService!=null )
			messageService.flushAll();

		if( dataStore != null )
			dataStore.stop();

		if( scheduler!=null )
		{
			scheduler.close();
		}

		if( eventManager != null )
		{
			eventManager.cancelAll();
	           eventManager.stop();
		}

		if( networkMonitor != null)
			networkMonitor.stop();

		if( cacheManager!=null )
		{
			cacheManager.reset();
		}

		if( storage!=null )
		{
			storage.reset();
			storage = null;
		}

		if( sessionManager!=null )
		{
		    sessionManager.clearInstance();
			sessionManager = null;
		}

		if( messageService!=null )
		{
			messageService.resetInstance();
			messageService = null;
		}

		if( dataStore!=null )
		{
			dataStore.release();
			dataStore = null;
		}

		if( scheduler!=null )
		{
			scheduler.reset();
			scheduler = null;
		}

		if( eventManager != null )
		{
			eventManager.release();
			eventManager = null;
		}

		if( networkMonitor != null )
		{
			networkMonitor.reset();
			networkMonitor = null;
		}

		if( poller!=null )
		{
            poller.release();
			poller = null;
		}

		if( connection!=null )
		{
			connection.reset2();
			connection = null;
		}

		if( cacheManager!=null )							// free cacheManager at the end...
		{
			cacheManager.resetInstance();
			cacheManager = null;
		}

		CM_FileReceiver.unregister();

		NetManager.getInstance().shutdown();

		NetworkMonitor.release();

		state = AS_Shutdown;
	}

	/**
	 * Returns milliseconds until the earliest due event, at least 50 and at most 0x7FFFFFFF, or
	 * kMaxUint32 when shut down. Each module's delay becomes an absolute tick and the smallest
	 * wins. nextEventModule (28 voicemail, 49 VTT, 1 events) is used only for the log.
	 */
	public static long nextDelay()
	{
        final long kMaxUint32  = 4294967295L;

		if( state == AS_Shutdown )
		{
		    return kMaxUint32;
		}
		long nextEventTime = kMaxUint32;
		int  nextEventModule = 0;
		long ticks  = Clock.ticks();

		Logger.logInfo( 23, "DoPro Start %d ms", ticks );

		          // The starting point is no module due within kMaxUint32 ms.
		          nextEventTime = ticks+kMaxUint32;
		// Passed to runDue as a horizon one second ahead.
		long probeTime = ticks+1000;

		state = AS_DoPro;

		VnotesService instance = VnotesService.getInstance();
		long voicemailDelay = instance.nextDelay();
		if( voicemailDelay != kMaxUint32 )
		{
			long l = voicemailDelay + Clock.ticks();
			if( nextEventTime > l )
			{
				nextEventTime = l;
				nextEventModule = 28;
			}
		}

		if( Config.vttEnabled )
		{
			VttService instance2 = VttService.getInstance();
			long d = instance2.getMaxUint32();
			if( d != kMaxUint32 )
			{
				long l = d + Clock.ticks();
				if( nextEventTime > l )
				{
					nextEventTime = l;
					nextEventModule = 49;
				}
			}
		}

		EventManager instance3 = EventManager.getInstance();
		// A result other than kMaxUint32 is a delay from now and is folded into the minimum.
		long e = instance3.runDue( probeTime, true );
		if( e != kMaxUint32 )
		{
			long l = e + Clock.ticks();
			if( nextEventTime > l )
			{
				nextEventTime   = l;
				nextEventModule = 1;
			}
		}

		// The event manager is polled a second time, and its result is folded in the same way.
		instance3 = EventManager.getInstance();
		e = instance3.runDue( probeTime, true );
		if( e != kMaxUint32 )
		{
			long l = e + Clock.ticks();
			if( nextEventTime > l )
			{
				nextEventTime   = l;
				nextEventModule = 1;
			}
		}

		state = AS_Busy;

		long nextTime = Clock.ticks();
		// Example: a next event at tick 13000 with now at 10010 gives 2990 ms; an event due at or
		// before now+50 gives 50.
		nextTime = (nextEventTime > nextTime + 50) ? (nextEventTime - nextTime) : 50;


		Logger.logInfo( 23, "DoPro %d ms, mod:%d", nextTime, nextEventModule );

		if( busy )
		{
		}

		// With nothing due, ticks+kMaxUint32 leaves a very large delay, which is clamped here to
		// fit a signed 32-bit int.
		nextTime = ( nextTime>0x7FFFFFFF ? 0x7FFFFFFF:nextTime );

		return nextTime;

	}


}
