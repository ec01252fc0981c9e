package com.dallenia.android.analytics;

import android.content.Context;

import com.lanrerex.integration.StateListener;

import org.json.JSONObject;

/**
 * Public entry point for analytics events
 */
public class AnalyticsEngine {
	
	/**
	 * Posts an analytics event
	 * 
	 * @param eventName
	 * @param data
	 */
	static public void post(String eventName, JSONObject data){
		AnalyticsWorker.post(eventName, data);
	}
	
	/**
	 * Begin Analytics Collection
	 * 
	 * @param context
	 * @param productName
	 * @param clientKey
	 * @param offTime
	 * @param requester
	 */
	static public void start(Context context, String productName, String clientKey, int offTime, StateListener requester){
		AnalyticsWorker.start(context, productName, clientKey, offTime, requester);
	}
	static public void stop(){
		AnalyticsWorker.stop();
	}

	/**
	 * Reserved key that carries the event name inside queued and cached events; a data field with
	 * this same name is overwritten.
	 */
	static public final String EVENT_ID = "__EVENT_ID";
	static	public long getSessionId(){
		// Millisecond timestamp, bumped by one when the previous id came from the same
		// millisecond.
		return AnalyticsWorker.nextSessionId();
	}

	private AnalyticsEngine(){}
}
