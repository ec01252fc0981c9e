/*
 * Downloads an ad's markup on a background thread and hands it to that ad on the UI thread.
 * doInBackground casts its first argument to IPsmAd, and fetchAd stores that ad and its URL in
 * fields. requestUrl then reads those fields and sends a GET with configured timeouts, a
 * PinsightID cookie and the manager's user agent, and reads the body as UTF-8 only for a 200
 * reply. Any exception schedules an AdErrorNotifyTask and yields an empty string. onPostExecute
 * drops the result while the manager is expanded; otherwise it always calls setAdContent, with an
 * empty string when nothing was fetched.
 */
package com.galvilor.advertising;

import android.os.AsyncTask;

import com.galvilor.id.PinsightID;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches ad content from hosting ad content server.
 */
final class AdContentFetchTask extends AsyncTask 
{
	/**
	 * Both fields are set in fetchAd before requestUrl reads them, and onPostExecute reuses ad, so
	 * one task instance serves exactly one ad.
	 */
	private String     adUrl;
	private IPsmAd     ad;

	private final PsmAdManager adManager;
	// ----------------------------------------------------------------------------------------------------------
	AdContentFetchTask(final PsmAdManager adManager) 
	{
		super();
		this.adManager = adManager;
	}
	// ----------------------------------------------------------------------------------------------------------
	private String requestUrl() 
	{
		// Get configured ad server timeouts.
		int connectionTimeout = 5;
		// Both values are in seconds. If either is missing or not a number, both end up at 5:
		// requestTimeout keeps this initial value and the catch resets connectionTimeout.
		int requestTimeout    = 5;
	
		// Read ad server timeouts from the config file if available.
		try {
			// Timeouts are in seconds.
			connectionTimeout = Integer.parseInt(P.get("CONNECTION_TIMEOUT"));
			requestTimeout    = Integer.parseInt(P.get("REQUEST_TIMEOUT"));
		} catch (Exception ex) {
			// Fall back to the default of 5 seconds.
			connectionTimeout = 5;
		}
		
		HttpURLConnection conn = null;
		try {
			URL url = new URL(adUrl);
			adManager.sendLogMessage("DEBUG","URL: " + url.toString());
			conn = (HttpURLConnection) url.openConnection();
			
			// Converted to milliseconds, so the default of 5 becomes 5000.
			conn.setConnectTimeout(connectionTimeout * 1000);
			
			conn.setReadTimeout(requestTimeout * 1000);
	
			// Sets the PinsightID value if it exists.
			conn.addRequestProperty("Cookie", "PinsightID=" + PinsightID.getPinsightID(adManager._context.getApplicationContext(), "com.galvilor"));
			conn.addRequestProperty("User-Agent", adManager._userAgent); 
			conn.setRequestProperty("Connection", "Keep-Alive"); 
			// For error statuses this call throws, which lands in the catch and triggers the error
			// notification.
			BufferedInputStream stream = new BufferedInputStream(conn.getInputStream());
			adManager.sendLogMessage("DEBUG","***HTTP RESPONSE CODE: " + conn.getResponseCode());
			adManager.sendLogMessage("DEBUG","***HTTP RESPONSE HEADERS:" + conn.getHeaderFields().toString());
			// A success status other than 200, such as 204, falls through to the empty return
			// without any error notification.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				return readStream(stream);
			}
	
		} 
		catch (Exception ex) 
		{
			// Notify application of error.
			new AdErrorNotifyTask(adManager).execute(ad);
		} finally {
			// Runs after readStream has finished, because the return value is computed before the
			// finally block executes.
			if (conn!=null) {
				conn.disconnect();
			}
		}
		
		return "";
	}
	// ----------------------------------------------------------------------------------------------------------
	private static String readStream(final InputStream stream) 
	{
		// Reads one character at a time until end of stream; on an IOException it returns whatever
		// was read before the failure.
		StringWriter writer = new StringWriter();
		try 
		{
			int c;
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			c = reader.read();
			while (c != -1) 
			{
				writer.append((char) c);
				c = reader.read();
			}
			stream.close();
		} 
		catch (IOException ioex) 
		{
			ioex.printStackTrace();	
		}
	
		return writer.toString();
	}
	// ----------------------------------------------------------------------------------------------------------
	private String fetchAd(final IPsmAd... ads)
	{
		try
		{
			// An empty array throws here, and the catch below reports the error instead of
			// propagating it.
			ad = ads[0];
			adUrl  = ad.getURL();
			return requestUrl();
		}
		catch(Exception ex)
		{
			// Notify application of error.
			new AdErrorNotifyTask(adManager).execute(ad);
		}
		
		return "";
	}
	// ----------------------------------------------------------------------------------------------------------
	@Override
	protected final Object doInBackground(final Object... urls) 
	{
		return fetchAd((IPsmAd) urls[0]);
	}
	// ----------------------------------------------------------------------------------------------------------
	@Override
	// Display fetched ad content in UI thread.
	protected final void onPostExecute(final Object content) 
	{
        final String markupContent = (String)content;
		adManager.sendLogMessage("DEBUG", "***HTTP CONTENT to setAdContent(): " + markupContent);

        // While an ad is expanded, refreshed markup is discarded so the expanded content is not
        // replaced under the user.
        if (adManager.isExpanded)  { // trying to hide the refreshed ad
            adManager.sendLogMessage("DEBUG", "In Expanded State. No Ad Content Set.");
        } else {
	        if(markupContent != null && markupContent.length() > 0)
	        {
	        	ad.setAdContent(markupContent);
	        }
	        else
	        {
	        	// An empty string is passed for both a failed fetch and an empty body.
	        	ad.setAdContent("");
	        }
        }
	}
	// ----------------------------------------------------------------------------------------------------------
}
