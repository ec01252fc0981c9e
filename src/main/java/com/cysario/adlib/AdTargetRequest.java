/*
 * Builds an ad-targeting request URL for the host picked by the app's environment setting, adds
 * the consumer id and any stored social values, and hands the URL to an AdTargetFetcher on a new
 * thread.
 */
package com.cysario.adlib;

import android.content.Context;

import java.net.URLEncoder;

final class AdTargetRequest { 

	Context context;
	
	public AdTargetRequest(Context c) {
		context = c;
		
		String serverUrl = null;
		// The checks run in order, so production wins if several flags are set; if none is set,
		// serverUrl stays null and no request is made.
		if (AppPrefs.isProduction(context)) serverUrl = "https://" + "mss" + ".ads.example/" + "mss" + "/adTarget" + "?consumer=";
		else if (AppPrefs.isQa(context)) serverUrl = "https://" + "mss-qa" + ".ads.example/" + "mss" + "/adTarget" + "?consumer=";
		else if (AppPrefs.isDev(context)) serverUrl = "https://" + "mss-dev" + ".ads.example/" + "mss" + "/adTarget" + "?consumer=";
		else if (AppPrefs.isStage(context)) serverUrl = "https://" + "mss-stage" + ".ads.example/" + "mss" + "/adTarget" + "?consumer=";
		
		if (serverUrl != null) {
	    	StringBuilder urlBuffer = new StringBuilder(serverUrl);
	    	urlBuffer.append(AppPrefs.getConsumerId(context));
	    	try { 
	    		String twitterSN = AppPrefs.getString(context, "ads-tsn", null);
	    		if (twitterSN != null) {
	    			// Stored values go through nextId.decode and are then URL-encoded as UTF-8;
	    			// any failure is only logged, and the URL built so far is still fetched.
	    			String decoded = new String(nextId.decode(twitterSN.getBytes()));
	    			urlBuffer.append("&twitterSN=");
	    			urlBuffer.append(URLEncoder.encode(decoded, "UTF-8") );
	    		} 
	    		String twitterFriends = AppPrefs.getString(context, "ads-tfnds", null);
	    		if (twitterFriends != null) {
	    			String decoded = new String(nextId.decode(twitterFriends.getBytes()));
	    			urlBuffer.append("&twitterFriends=");
	    			urlBuffer.append(URLEncoder.encode(decoded, "UTF-8") );
	    		} 
	    	} catch (Exception e) { AdLog.logException(e); }
	    	
			Thread thread = new Thread(new AdTargetFetcher(this, urlBuffer.toString()));
			thread.start();
		}
	}
}
