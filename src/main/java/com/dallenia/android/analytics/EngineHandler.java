/*
 * Processes the worker's messages on its handler thread. Events are written through the titan
 * wrapper, or cached while an upload runs. Uploads start on a separate thread, one at a time.
 * Flushes replay the cache, wakeups go to handleWakeLock, and stop tears the worker down. Message
 * codes match the constants in AnalyticsWorker.
 */
package com.dallenia.android.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import org.json.JSONException;
import org.json.JSONObject;

final class EngineHandler extends Handler {
	final AnalyticsWorker owner;
	
	EngineHandler(AnalyticsWorker owner, Looper looper){
		super(looper);
		this.owner = owner;
	}

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what){
    		case 3: // stop
    		{
	  			// Stop blocks this thread, polling each second, until no upload is running. An
	  			// interrupt ends the wait early.
	  			while(true){
		  			synchronized(owner.uploadInProgress){
		  				if(owner.uploadInProgress == false){
			  				break;
		  				}
		  			}
	  				try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
	  			}
				
	  			synchronized(AnalyticsWorker.class){
					// A start after stop sets running again, so teardown happens only if the
					// engine is still stopped.
					if(!AnalyticsWorker.running){
					    this.owner.workerThread.quit();
					    owner.scheduler.shutdown();
					    // The callbacks ignore a pending request once stopped, so it and the wake lock
					    // are released here.
					    AnalyticsWorker.engineListener.notifyState(owner.pendingRequest, 2);
					    owner.pendingRequest = null;
					    if (owner.wakeLock != null) {
					    	owner.wakeLock.release();
					    	owner.wakeLock = null;
					    }
					    AnalyticsWorker.engineListener = null;
					    owner.titanWrapper = null;
					
						AnalyticsWorker.instance = null;
					}
	  			}
    		}
	    	break;
	    	case 1: // event
	    	{
	    		JSONObject data = null;
	    		String eventName;
	    		boolean uploading;
	    		synchronized (owner.uploadInProgress) {
	    			uploading = owner.uploadInProgress;
	    		}
	    		if(uploading == false){
	    			synchronized (owner.uploadInProgress){
	    				data = (JSONObject)msg.obj;
	    				try {
	    					// An event without the name key throws here and is dropped.
	    					eventName = data.getString(AnalyticsEngine.EVENT_ID);
	    					data.remove(AnalyticsEngine.EVENT_ID);
	    					owner.titanWrapper.startObject(eventName);
	    					owner.sendValue(data);
	    					owner.titanWrapper.endObject();
	    				} catch (JSONException e) {
							e.printStackTrace();
						}
	    				// Leaves the switch, so the caching path below runs only while an upload
	    				// is in progress.
	    				break;
	    			}
	    		}
	    		// an upload is running: keep the event in the cache
	    		data = (JSONObject)msg.obj;
	    		owner.eventCache.append(data);
	    	}
	    	break;
	    	case 2: // upload
	    		synchronized (owner.uploadInProgress){
	    			if(owner.uploadInProgress == false){
	    				// Further upload messages are ignored until UploadTask clears the flag.
	    				owner.uploadInProgress = true;
	    				new Thread(new UploadTask(owner)).start();
	    			}
	    		}
	    	break;
	    	case 4: // flush
	    		owner.eventCache.replay();
	    	break;
	    	case 5: // wake lock
	    		owner.handleWakeLock((PowerManager.WakeLock)msg.obj);
	    		break;
	    	default:
	    		break;
	    	}
	 }
};
