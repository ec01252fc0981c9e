package com.lanrerex.integration.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.PowerManager;
import android.os.SystemClock;

import com.lanrerex.integration.IntegrationHandler;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.lifecycle.CoreManager;

import java.util.List;
import java.util.Vector;

/**
 * Android service that runs queued intents and scheduled tasks on its own message thread. Most
 * state is static, so only one instance is live at a time; onAppStopped clears it all and sets
 * instance back to null.
 */
public class CM_Service extends Service
{
	private static String threadName = "CM_Service";
	VnotesServiceManager controller = null;
	static CM_Service instance = null;

	static final int MESSAGE_APP_STARTED = 1;
	static final int MESSAGE_DO_PROCESSING = 2;
	static final int MESSAGE_APP_STOPPED = 3;

	private static IBinder binder = null;
	static boolean serviceStarted = false;
	
	// wakeup service to start processing waiting tasks
	static CM_Service$WakeupAlarmReceiver wakeupReceiver = null;
	static PendingIntent wakeupIntent;
	static boolean alarmScheduled = false;
	static AlarmManager alarmManager = null; 
	static PowerManager powerManager = null;

	// WakeLock allow keep the the CPU running when the device goes to sleep
	private static PowerManager.WakeLock wakeLock = null;
		
	int startId;
	List listeners;

	static ServiceIdleHandler idleHandler = null;
	static ServiceMessageHandler handler = null;
	static Looper looper = null;
	static MessageQueue messageQueue = null;
	static int processThreadId = 0;

	private long handlerThreadId = 0;

	/**
	 * Set while a processing pass is in progress; reads and writes outside the handler lock depend
	 * on volatile.
	 */
	static volatile boolean processing = false;
	/**
	 * True once a message has been queued and not yet handled; doProcess stops its loop when this
	 * is set so queued events are handled first.
	 */
	static volatile boolean eventPending = false;
	
	// Allow for a sync scheme where we block and wait until processing of the current event is complete
	public static boolean blockingWait = false;

	public static CM_Service getInstance()
	{
		return instance;
	}
	
	public static void postIntent(Intent intent)
	{
		if (intent == null)
		{
			DebugLog.logDebug(23, "postEvent Intent is null");
		}
		else
		{
			// Posting while holding the handler lock keeps eventPending, the send and the wake
			// lock in step with wakeUp and doProcess. handler is null after onAppStopped, so a
			// post made then throws.
			synchronized(handler)
			{
				eventPending = true;
				
				Message msg = handler.obtainMessage();
				msg.obj = intent;
	
				// Send the message
				handler.sendMessage(msg);
	
				// Acquire the wake lock 
				acquireWakeLock();
			}
		}		
	}

	// Runs on the message thread when the application start message is handled
	static void onAppStarted(CM_Service service)
	{
		if (!serviceStarted)
		{
			// Only valid here because this runs on the HandlerThread, so myQueue and myTid belong
			// to the message thread.
			messageQueue = Looper.myQueue();
			processThreadId = android.os.Process.myTid();
			idleHandler = new ServiceIdleHandler(service);
			serviceStarted = true;

			// Locking the service serialises TaskScheduler start, stop and runTasks with each
			// other.
			synchronized (service)
			{
				CoreManager.start();
				boolean restart = CM_App.isRestart();
				service.controller = VnotesServiceManager.getInstance();
				service.controller.startVnotes(restart);
				// The restart flag is consumed once, so a later start in the same process is
				// treated as a fresh one.
				CM_App.setRestart(false);
			}

			// Queues the first processing pass before the idle handler is attached.
			wakeUp();
			messageQueue.addIdleHandler(idleHandler);
			DebugLog.logDebug(23, "WakeUp service");
			CM_App.getInstance().onServiceStarted();

			IntegrationHandler integrationHandler = IntegrationHandler.getInstance();
			if (integrationHandler != null)
			{
				service.listeners.add(integrationHandler);
			}
		}
	}
	
	public static void postAction(String action)
	{
		synchronized(handler)
		{
			eventPending = true;
			
			Message msg = handler.obtainMessage();
			Intent intent = new Intent();
			intent.setAction(action);					
			msg.obj = intent;

			// Send message
			handler.sendMessage(msg);
	
			acquireWakeLock();
		}
	}
	
	public static void postActionWithExtras(String action, Bundle extras)
	{
		if (extras == null)
		{
			DebugLog.logDebug(23, "postEvent bundle is null");
		}
		else
		{
			synchronized (handler)
			{
				eventPending = true;

				Message msg = handler.obtainMessage();

				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtras(extras);
				msg.obj = intent;

				// Send message
				handler.sendMessage(msg);

				acquireWakeLock();
			}
		}
	}
	
	public static void postActionWithString(String action, String str)
	{
		if (str == null)
		{
			DebugLog.logDebug(23, "postEvent string is null");
		}
		else
		{
			synchronized (handler)
			{
				eventPending = true;

				Message msg = handler.obtainMessage();

				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtra("String", str);
				msg.obj = intent;

				// Send message
				handler.sendMessage(msg);

				acquireWakeLock();
			}
		}
	}

	
	public static void postEvent(Intent intent)
	{
		postIntent(intent);
	}

	public static Object getLock()
	{
		return instance;
	}

	public static ServiceMessageHandler getHandler()
	{
		return handler;
	}

	// Runs on the message thread when the application stop message is handled;
	// tears down the message loop, the alarm and the wake lock
	static void onAppStopped(CM_Service service)
	{
		// handler is null when onCreate ran on a second instance, and again after a previous stop;
		// in those cases only the service and receiver cleanup runs.
		if (handler != null)
		{
			if (serviceStarted)
			{
				if (service.controller != null)
				{
					service.controller.stopVnotes();
					service.controller = null;
				}
				synchronized (service)
				{
					CoreManager.stop();
				}
			}
			serviceStarted = false;

			synchronized (handler)
			{
				if (looper != null)
				{
					// Quitting the looper ends the message thread. Later posts fail because
					// handler is nulled below.
					looper.quit();
				}
			}
		}

		service.stopSelfResult(service.startId);

		if (wakeupReceiver != null)
		{
			CM_App.getInstance().getApplicationContext().unregisterReceiver(wakeupReceiver);
			wakeupReceiver = null;
		}

		if (alarmManager != null)
		{
			if (alarmScheduled && wakeupIntent != null)
			{
				alarmScheduled = false;
				alarmManager.cancel(wakeupIntent);
			}
			alarmManager = null;
			wakeupIntent = null;
		}

		handler = null;
		looper = null;

		if (messageQueue != null)
		{
			if (idleHandler != null)
			{
				messageQueue.removeIdleHandler(idleHandler);
				idleHandler = null;
			}
			messageQueue = null;
		}

		service.listeners = null;
		CM_App.getInstance().onServiceDestroyed();

		// The wake lock is released before powerManager is cleared, because releaseWakeLock locks
		// on powerManager.
		if (powerManager != null)
		{
			releaseWakeLock();
			powerManager = null;
		}

		instance = null;
	}

	public static int getProcessThreadId()
	{
		return processThreadId;
	}

	// Runs the scheduled tasks until no more is due within 2 seconds or a new event
	// arrives, then sets the alarm for the next due task and releases the wake lock
	static void doProcess(CM_Service service)
	{
		long delay;
		do
		{
			processing = false;
			awaitHandler();
			// Tasks are about to run now, so any pending alarm wakeup is redundant.
			if (alarmScheduled)
			{
				alarmScheduled = false;
				alarmManager.cancel(wakeupIntent);
			}
			synchronized (service)
			{
				delay = CoreManager.getProcessDelay();
			}
		}
		while (!eventPending && (processing || delay < 2000L));

		synchronized (handler)
		{
			processing = false;
			// Integer.MAX_VALUE from runTasks means nothing is scheduled, so no alarm is set. For
			// example, a delay of 60000 sets the alarm for 60 s from now, and the device can sleep
			// until then.
			if (delay != Integer.MAX_VALUE)
			{
				alarmScheduled = true;
				// The alarm now covers the next pass, so any queued DO_PROCESSING message is
				// dropped.
				handler.removeMessages(MESSAGE_DO_PROCESSING);
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay + SystemClock.elapsedRealtime(), wakeupIntent);
			}
			releaseWakeLock();
		}
	}
	
	public static void awaitHandler()
	{
		// When blockingWait is set, this blocks until another thread calls notify on handler.
		if (blockingWait)
		{
			synchronized (handler)
			{
				try
				{
					handler.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isServiceStarted()
	{
		return serviceStarted;
	}
	
	public static void wakeUp()
	{		
		synchronized(handler)
		{
			acquireWakeLock();
			
			if (blockingWait)
			{
				try
				{
					handler.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
			// Only one processing request is queued at a time; a repeat wakeUp during a pass just
			// keeps the flag set.
			if (!processing)	
			{
				processing = true;
				// Cancelling a pending alarm also clears eventPending, so a DO_PROCESSING message
				// is queued straight away instead of waiting for the alarm.
				if (alarmScheduled)
				{
					alarmScheduled = false;
					alarmManager.cancel(wakeupIntent);
					eventPending = false;
				}

				if (!eventPending)
				{
					eventPending = true;
					
					Message msg = handler.obtainMessage();
					Intent intent = new Intent();
					intent.setAction("com.lanrerex.app.vnotes.SERVICE_DOPROCESS");					
							
					msg.obj = intent;
					msg.what = CM_Service.MESSAGE_DO_PROCESSING;

					// Send message
					handler.sendMessage(msg);
					DebugLog.logDebug(23, "wakeup");
				}
			}
		}
	}

	static boolean clearEventPending()
	{
		eventPending = false;
		// Always returns false.
		return false;
	}

	static boolean clearAlarmScheduled()
	{
		alarmScheduled = false;
		// Always returns false.
		return false;
	}
	
	// Acquire the wake lock on the message queue. The way we do it is to lock
	// the queue as long as a message is sent and waiting to be processed. Once
	// the queue is idled (no more messages is posted) we release the lock.
	static void acquireWakeLock()
	{
		// powerManager must be set by onCreate first; a null wakeLock is the only "not held"
		// marker.
		synchronized(powerManager)
		{
			if (wakeLock == null)
			{
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CM Message wakeup");
				// The lock is not reference counted, so a single release drops it however many
				// posts acquired it.
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire();					
				DebugLog.logDebug(23, "acquire WakeLock");
			}
		}
	}

	// Release the wake lock. This will allow the phone to go to suspend state
	// if the wakelock is not held by other entity (detached thread)
	static void releaseWakeLock()
	{
		synchronized(powerManager)
		{
			if (wakeLock != null)
			{
				wakeLock.release();
				wakeLock = null;
				DebugLog.logDebug(23, "release WakeLock");
			}
		}
	}
	
	public final void addListener(IntentHandler handler)
	{
		listeners.add(handler);
	}

	public final void removeListener(IntentHandler handler)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			if ((IntentHandler) listeners.get(i) == handler)
			{
				listeners.remove(i);
				break;
			}
		}
	}

	public final long getHandlerThreadId()
	{
		return handlerThreadId;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public synchronized void onCreate()
	{
		super.onCreate();

		DebugLog.logDebug(23, "onCreate");

		if (instance == null)
		{
			// create the binder
			binder = new LocalBinder();

			Context context = CM_App.getInstance().getApplicationContext();

			// the alarm manager triggers deferred processing
			alarmScheduled = false;
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			
			wakeupReceiver = new CM_Service$WakeupAlarmReceiver(this);
			wakeupIntent = PendingIntent.getBroadcast(context, 0, 
					new Intent("com.lanrerex.app.vnotes.SERVICE_DOPROCESS"), PendingIntent.FLAG_IMMUTABLE);
															
			IntentFilter wakeupIntFilter = new IntentFilter("com.lanrerex.app.vnotes.SERVICE_DOPROCESS");
			context.registerReceiver(wakeupReceiver, wakeupIntFilter, Context.RECEIVER_NOT_EXPORTED);
						
			// create a new thread to handle all queued events (our own message loop)
			HandlerThread messageThread = new HandlerThread(threadName, CM_App.pendingCode);
			messageThread.start();

			// get the message loop of the thread
			looper = messageThread.getLooper();
						
			if (looper == null)
			{
				DebugLog.logError(23, "No Looper", new Object[0]);
			}
			
			// Created before the handler exists, so onAppStarted can add listeners to it.
			listeners = new Vector();

			// create message handler and bind it to our message loop
			handler = new ServiceMessageHandler(this, looper);

			handlerThreadId = messageThread.getId();

			// instance is set last; a second onCreate while it is non-null leaves all static state
			// untouched.
			instance = this;

			CM_App.getInstance().initServices();
				
		}
	}
	
	@Override
	public synchronized void onDestroy()
	{
		super.onDestroy();

		DebugLog.logDebug(23, "onDestroy");
        
		// send a message to stop application
		if (handler != null)
		{
			synchronized (handler)
			{
				Message msg = handler.obtainMessage();
	
				Intent intent = new Intent();
				intent.setAction("com.lanrerex.app.vnotes.APP_STOPPED");
				msg.obj = intent;
				msg.what = MESSAGE_APP_STOPPED;
	
				// Send message 
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public synchronized void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);

		DebugLog.logDebug(23, "onStart");        
		// Stored so that onAppStopped can call stopSelfResult with the most recent start id.
		this.startId = startId;

		// send a start message into our message loop
		synchronized (handler)
		{
			Message msg = handler.obtainMessage();
	
			// The service can be restarted with a null intent, so an empty one is supplied.
			if (intent == null)
			{
				intent = new Intent();				
			}
			
			intent.setAction("com.lanrerex.app.vnotes.APP_STARTED");
			msg.arg1 = startId;
			msg.obj = intent;
			msg.what = MESSAGE_APP_STARTED;
	
			// Send message 
			if (CM_App.isStarted())
			{
				handler.sendMessage(msg);
			}
			else
			{
				// If the app is not yet started, the start message is delayed by 30000 ms, that is
				// 30 s.
				handler.sendMessageDelayed(msg, 30000);
			}
		}
	}	
}
