/*
 * Runs the analytics pipeline as a process-wide instance. Posted events become messages on a
 * dedicated handler thread, which writes them through the titan wrapper or, during an upload, to
 * the event cache. A repeating alarm for event 5 wakes the engine; the handler then asks the
 * StateListener for a request, and once onStarted or onStopped reports on it, an UploadTask starts
 * and its result sets the next alarm. The shared fields running, pendingRequest and wakeLock
 * change under the class lock, and stop is deferred so that a quick start can cancel it.
 */
package com.dallenia.android.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import com.lanrerex.build.Config;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.StateListener;
import com.lanrerex.integration.connectivity.NetRequest;
import com.lanrerex.integration.logging.Logger;
import com.dallenia.android.analytics.titan.SMTitanWrapper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 	AnalyticsWorker:
 * 		Owns the engine thread/looper and shuts it down once stopped and no upload is in progress
 * 
 */
public final class AnalyticsWorker implements ServiceListener, WakeupListener {
	/**
	 * Message codes for EngineHandler. An alarm's event number is used as the code directly, so a
	 * wakeup for event 5 arrives as wakeLockMessage.
	 */
	private final int eventMessage = 1;
	private final int uploadMessage = 2;
	private final int stopMessage = 3;
	private final int flushMessage = 4;
	private final int wakeLockMessage = 5;
	
	static AnalyticsWorker instance = null;
	/**
	 * Cleared by stop and checked under the class lock by the callbacks, which ignore results once
	 * it is false.
	 */
	static Boolean running = false;
	static StateListener engineListener;

	private Context context;
	private AnalyticsConfig settings;
	private static long lastSessionTime = 0;

	SMTitanWrapper titanWrapper = null;
	HandlerThread workerThread;
	private Handler handler;
	EventCache eventCache;
	AlarmScheduler	scheduler;
	
	/**
	 * True while an UploadTask runs. Events that arrive meanwhile go to the cache, and the stop
	 * message waits until the flag is false again.
	 */
	Boolean uploadInProgress = false;
	boolean networkAvailable;
	NetRequest pendingRequest = null;
	PowerManager.WakeLock wakeLock;
	
	private AnalyticsWorker(Context context){
		this.context = context.getApplicationContext();
		settings = AnalyticsConfig.getInstance(); 
		titanWrapper = new SMTitanWrapper(this.context);
		// Only after a successful initialization is debug mode set from the build flag and ".db"
		// appended to the database path that handleWakeLock checks.
		if (titanWrapper.initialize(settings.getClientKey(), settings.getDbName(), settings.getPidPath(), settings.getProductName(), settings.getVersion(), settings.getKeyStorePath())) {
			boolean enabled = !Config.RELEASE;
			titanWrapper.setDebugMode(enabled);
			settings.setDbName(settings.getDbName() + ".db");
		}
		workerThread = new HandlerThread("AnalyticsEngineImp");
        workerThread.start();
        handler = new EngineHandler(this, workerThread.getLooper());
        eventCache = new EventCache(context);
        eventCache.replay();
        scheduler = new AlarmScheduler();
        scheduler.start(context, this);
        // Arms the repeating wakeup for event 5 every interval seconds. This also records it in
        // pendingOffsets, which later upload retries fall back to.
        scheduler.schedule(wakeLockMessage, settings.getInterval());
		Logger.logDebug(6, "AnalyticsEngine thread started.");
	}
	
	static public void stop(){
		synchronized (AnalyticsWorker.class) {
			running = false;
			if (instance != null){
				Message msg = instance.handler.obtainMessage(instance.stopMessage);
		        // Deferred by 500 ms, so a start within that window removes the message and keeps
		        // the running instance.
		        instance.handler.sendMessageDelayed(msg, 500);
			}
		}
	}
	
	static public void start(Context context, String productName, String clientKey, int offTime, StateListener requester){
		AnalyticsConfig settings = AnalyticsConfig.getInstance();
		// Settings are refreshed on every start, but only a new instance reads them in its
		// constructor.
		settings.initialize(context);
		settings.setProductName(productName);
		settings.setClientKey(clientKey);
		settings.setInterval(offTime);
		synchronized (AnalyticsWorker.class) {
			running = true;
			engineListener = requester;
			if (instance == null){
				instance = new AnalyticsWorker(context);
			}else{
				instance.handler.removeMessages(instance.stopMessage);
			}
        }
	}	
	
	/**
	 * Writes a value to the titan wrapper according to its runtime type. A JSONObject's keys are
	 * written inside beginArray and endArray, and only when it has keys. A JSONArray member
	 * becomes a named object holding each element in turn, and a nested JSONObject becomes a named
	 * array; both recurse through this method. Values of other types, such as JSONObject.NULL, are
	 * skipped.
	 */
	void sendValue(Object obj){
		try {
			if(obj instanceof Boolean){
				titanWrapper.setFlag((Boolean) obj);
			}else if(obj instanceof Integer){
				titanWrapper.addInt((Integer) obj);
			}else if(obj instanceof Long){
				titanWrapper.addLong((Long) obj);
			}else if(obj instanceof Double){
				titanWrapper.addDouble((Double) obj);
			}else if(obj instanceof String){
				titanWrapper.putPlain((String) obj);
			}else if(obj instanceof JSONObject){
				JSONObject data = ((JSONObject) obj);
				JSONArray keys = data.names();
				// names() returns null for an object without keys
				if(keys == null)
					keys = new JSONArray();
				if(keys.length() > 0)
					titanWrapper.beginArray();
				for(int i=0; i<keys.length(); i++){
					String name = keys.getString(i);
					Object item = data.get(name); 
					if(item instanceof Boolean){
						titanWrapper.putBoolean(name, (Boolean) item);
					}else if(item instanceof Integer){
						titanWrapper.putInt(name, (Integer) item);
					}else if(item instanceof Long){
						titanWrapper.putLong(name, (Long) item);
					}else if(item instanceof Double){
						titanWrapper.putDouble(name, (Double) item);
					}else if(item instanceof String){
						titanWrapper.putString(name, (String) item);
					}else if(item instanceof JSONArray){
						titanWrapper.beginNamedObject(name);
						for(int x=0; x<((JSONArray) item).length(); x++){
							sendValue(((JSONArray) item).get(x));
						}
						titanWrapper.popObject();
					}else if(item instanceof JSONObject){
						titanWrapper.beginNamedArray(name);
						sendValue(item);
						titanWrapper.endArray();
					}
				}
				if(keys.length() > 0)
					titanWrapper.endArray();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	static public void post(String eventName, JSONObject eventData){
		if (instance != null){
			AnalyticsWorker obj = instance;
			try {
				// The event name travels inside the caller's JSONObject, which is changed in
				// place, and EngineHandler strips it again before writing. Without an instance the
				// event is dropped.
				eventData.put(AnalyticsEngine.EVENT_ID, eventName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = obj.handler.obtainMessage(obj.eventMessage, eventData);
	        obj.handler.sendMessage(msg);		
		}
	}
	
	static public synchronized long nextSessionId() {
			long currentTime = System.currentTimeMillis();
			// Ids are millisecond timestamps kept strictly increasing. Two calls in the same
			// millisecond 1000 return 1000 and 1001, and a clock that steps back keeps counting up
			// from the last id.
			if (AnalyticsWorker.lastSessionTime >= currentTime) {
				return ++AnalyticsWorker.lastSessionTime;
			} else {
				AnalyticsWorker.lastSessionTime = currentTime;
			}
			return AnalyticsWorker.lastSessionTime;
	}
	
	@Override
	public final void onStarted(int result){
		synchronized (AnalyticsWorker.class) {
			if (running) {
				// Result 0 means the request started, so the upload is queued on the handler
				// thread. Any other result backs off the upload alarm, reports state 2 and
				// releases the wake lock kept since the wakeup.
				if (result == 0) {
					networkAvailable = true;
					Message msg = handler.obtainMessage(uploadMessage);
					handler.sendMessage(msg);
				}
				else {
					Logger.logDebug(6,
							"AnalyticsEngine net request blocked.");
					scheduler.scheduleNextUpload();
					networkAvailable = false;
					engineListener.notifyState(pendingRequest, 2);
					pendingRequest = null;
					if (wakeLock != null) {
						wakeLock.release();
						wakeLock = null;
					}
				}
			}
		}
	}

	protected final void handleWakeLock(PowerManager.WakeLock wakeLock) {
		synchronized (AnalyticsWorker.class) {
			// The wake lock is released at once when stopped, when a request is pending, when no
			// db file exists or when no request is found. Otherwise it is kept until the upload or
			// a failed start.
			if (running && pendingRequest == null) {
				if (pendingRequest == null) {
					// Without this file no request is looked up, and the wake lock is released at
					// once.
					File f = new File(settings.getDbName());
					if (f.exists()) {
						this.wakeLock = wakeLock;
						pendingRequest = engineListener.lookup(7);
						if (pendingRequest != null)
							engineListener.notifyMessage(pendingRequest, this);
						else {
							this.wakeLock = null;
							wakeLock.release();
						}
					} else
						wakeLock.release();
				} else
					wakeLock.release();
			} else
				wakeLock.release();
		}
	}
	
	@Override
	public final void onStopped(int result){
		synchronized (AnalyticsWorker.class) {
			if (running) {
				if (result == 0) {
					// The upload is queued here only if onStarted has not already queued it for
					// this request.
					if (!networkAvailable) {
						Message msg = handler.obtainMessage(uploadMessage);
						handler.sendMessage(msg);
					}
				}
				else if (networkAvailable) {

				}
			}
		}
	}

	protected final void requestFlush(){
		// Replays cached events on the handler thread, after any messages already waiting.
		Message msg = handler.obtainMessage(flushMessage);
        handler.sendMessage(msg);
	}
	
	@Override
	public final void onWakeup(int event) {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock is taken before posting, so the CPU stays awake until the handler
		// takes over the lock.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "onWakeup");
		wakeLock.acquire();
		Message msg = handler.obtainMessage(event, wakeLock);
        handler.sendMessage(msg);	
	}
}
