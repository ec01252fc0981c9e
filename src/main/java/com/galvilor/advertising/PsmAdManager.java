package com.galvilor.advertising;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Core internal manager class for library-wide info and settings.  Not for external use.
 *
 */
public class PsmAdManager {
	private static final String TAG = "PSM AdManager";
	private static PsmAdManager _instance = null;
	private static boolean _isUnitTestMode = false;
	private static String SDK_VERSION = "1.0";

	boolean isExpanded=false;
	private ArrayList _adViews = new ArrayList();
	private Hashtable _customParameters = new Hashtable();
	private String DEFAULT_AD_SPACE_ID = "10831";

	private String _latitude = "";
	private String _longitude = "";

	Timer _timer;
	TimerTask _timerTask;
	int TIMER_START_DELAY = 0;

	String _userAgent;
	Context _context;

	//NONE, DEBUG
	private String _logLevel="NONE";

	/**
	 * Destroys the core internal manager class instance.
	 */
	public static void destroyInstance(){
		// The next getInstance call builds a new manager and loads the properties again. The
		// static unit-test flag is not reset.
		_instance = null;
	}

	/**
	 * Returns the core internal manager class instance.
	 * @return    the instance of the class.
	 */
	public static PsmAdManager getInstance() {
		// The first call loads the properties file and, unless unit test mode is on, starts the
		// refresh timer.
		if (_instance == null) {
			_instance = new PsmAdManager();
			_instance.init(null, "psm_override.properties");
		}
		return _instance;
	}

	/**
	 * Returns the library version.
	 * @return    the version number.
	 */
	public static String getSDKversion() {
		return SDK_VERSION;
	}

	/**
	 * Initializes the manager class from the system properties file.
	 * @param activity  parent activity instance.
	 * @param propsFile filename for system properties file.
	 */
	private void init(Activity activity, String propsFile) {

		P.loadSdkProps(propsFile);

		// Needed for unit testing.
		if (P.get("UNIT_TEST_MODE").equals("true")) {
			this._isUnitTestMode = true;
		}
		if (!this._isUnitTestMode) {
			setTimer();
		}
	}

	private boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * Initializes a timer to call a refresh at an interval specified in
	 * system properties setting.
	 * 
	 */
	private void setTimer() {

		new AdRefreshStarter(this, (byte) 0).execute("");
	}

	/**
	 * Builds the URL to send to Platform based on the custom parameters.
	 * 
	 * @return <code>String</code> used for AdRequest
	 */
	public String buildURL(IPsmAd ad) {
		Hashtable parms = PsmAdManager.getInstance().getCustomParameters();
		Hashtable adParms= ad.getCustomParameters();

		String serverUrl = P.get("SERVER_URL");		

		// An empty ad space id is replaced with the default and written back to the ad, so the ad
		// keeps it for later requests.
		if (ad.getAdSpaceId().equals("")){
			ad.setAdSpaceId(DEFAULT_AD_SPACE_ID);
		}

		// Starts the query string; every later parameter is appended as "&key=value" through
		// addParam, so values are percent-encoded.
		String data = "?n=" + ad.getAdSpaceId();

		if (ad.getAdSpaceFormat().length() != 0) {	
			data += addParam("format", ad.getAdSpaceFormat());
		} 

		//Test Ads!!!!
		if (P.get("PRODUCTION_MODE").equals("false")) {
			data += "&TS=1";
		} 

		if (ad.getAdUnitSize().length() != 0) {
			data += addParam("f", "MobileBanner");
			data += addParam("rt", ad.getAdUnitSize());
		} 


		// Ad-level parameters go first. Hashtable enumeration order is unspecified, so parameter
		// order can differ between calls.
		if (adParms.size() > 0) {

			Enumeration keys = adParms.keys();

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = (String) adParms.get(key);
				data += addParam(key, value);
			}
		}		

		// Global parameters are only added when the ad does not set the same key.
		if (parms.size() > 0) {

			Enumeration keys = parms.keys();

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// Ad-level values win. A global value is sent only when the ad has no entry for
				// that key, so no key is sent twice.
				if (parms.get(key)!=null && adParms.get(key)==null){
					data += addParam(key, (String)parms.get(key));					
				}
			}
		}
		
		// Keywords are joined with "|": {"a","b"} gives "a|b", which is sent as keywords=a%7Cb.
		if (ad.getKeywords().length > 0) {
			String kws="";
			for (int i=0; i<ad.getKeywords().length; i++){
				kws += ad.getKeywords()[i];
				if (i < ad.getKeywords().length-1){
					kws +="|";
				}
			}				
			data += addParam("keywords", kws);				
		}

		if (ad.getNegativeKeywords().length > 0) {
			String nkws="";
			for (int i=0; i<ad.getNegativeKeywords().length; i++){
				nkws += ad.getNegativeKeywords()[i];
				if (i < ad.getNegativeKeywords().length-1){
					nkws +="|";
				}
			}				
			data += addParam("nkeywords", nkws);				
		}
		
		// Location is sent only when both coordinates are set, so a half-set location is never
		// sent.
		if (getLatitude().length() != 0 && getLongitude().length()!=0 ){
			data += addParam("lat", getLatitude());
			data += addParam("long", getLongitude());
		}

		//misc: SDK version and platform.
		data += addParam("sdk_version", this.SDK_VERSION);

		String PLATFORM = "android";
		data += addParam("sdk_platform", PLATFORM);
		return serverUrl + data;
	}

	/**
	 * Returns the custom parameters.
	 * @return    the parameter table.
	 */
	public Hashtable getCustomParameters() {
		return _customParameters;
	}

	/**
	 * Returns the latitude location.
	 * @return    the location.
	 */
	public String getLatitude() {
		return _latitude;
	}

	/**
	 * Returns the log level.
	 * @return    the log level.
	 */
	public String getLogLevel() {
		return _logLevel;
	}

	/**
	 * Returns the longitude location.
	 * @return    the location.
	 */
	public String getLongitude() {
		return _longitude;
	}

	/**
	 * Returns the refresh interval time in seconds.
	 * @return    the interval.
	 */
	public int getRefreshInterval() {
		// The property holds seconds. Values below 30 are raised to 30, so setting 10 still
		// refreshes every 30 seconds.
		int refreshTime = (int) Long.parseLong(P.get("AD_REFRESH_TIME"));
		if( refreshTime < 30 ) {
			refreshTime = 30;
		}
		return refreshTime;
	}

	/**
	 * Loads a resource.
	 * Use HTTP GET and return the object along with a stream reference, and
	 * MIME type.
	 *
	 * @param cell
	 *            ad view used to inject MRAID into HTML responses.
	 * @param url
	 *            <code>String</code> for formatted URL based on ad creative
	 *            data.
	 * @return WebResourceResponse
	 */
	public WebResourceResponse loadResource(PsmAdView cell,String url) {
		WebResourceResponse rc = null;
		HttpURLConnection urlConnection = null;
		int connectionTimeout = 5;
		int requestTimeout = 5;

		try {
			connectionTimeout = Integer.parseInt(P
					.get("CONNECTION_TIMEOUT"));
			requestTimeout = Integer.parseInt(P
					.get("REQUEST_TIMEOUT"));
		} catch (Exception e) {
			connectionTimeout = 5;
		}

		try {
			URL mURL = new URL(url);
			sendLogMessage("DEBUG", "loadResouce() URL: " + mURL.toString());

			urlConnection = (HttpURLConnection) mURL.openConnection();
			// Timeout properties are in seconds and are converted to milliseconds here, so 5
			// becomes 5000 ms.
			urlConnection.setConnectTimeout(connectionTimeout * 1000);
			urlConnection.setReadTimeout(requestTimeout * 1000);
			// Uses the context from the most recent register call.
			urlConnection.addRequestProperty("Cookie", "PinsightID="+com.galvilor.id.PinsightID.getPinsightID(_context.getApplicationContext(),"com.galvilor"));
			urlConnection.addRequestProperty("User-Agent", _userAgent);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");

			// getInputStream throws for HTTP error statuses, so those responses end in the catch
			// block and return null.
			InputStream istream = urlConnection.getInputStream();
			int respcode = urlConnection.getResponseCode();

			String encoding=urlConnection.getContentEncoding();
			String type=urlConnection.getContentType();

			InputStream streamcopy = null;

			// HTML is read fully as text so MRAID can be injected. It is re-encoded as UTF-8, so
			// encoding and type are overwritten to describe the new bytes.
			if( url.endsWith("html") ) {
				String responseData = convertStreamToString(istream);
				responseData = cell.injectMraidIntoHtml(responseData);
				streamcopy = new ByteArrayInputStream(responseData.getBytes("UTF-8"));
				encoding="UTF-8";
				type="text/html";
			} else {
				// The body is buffered in memory because the finally block disconnects before the
				// WebView reads the returned stream.
				streamcopy =  copyInputStream(istream);
			}

			sendLogMessage("DEBUG","***loadResouce() HTTP RESPONSE CODE: "	+ respcode);
			sendLogMessage("DEBUG","***loadResouce() HTTP RESPONSE HEADERS:"+urlConnection.getHeaderFields().toString());
			sendLogMessage("DEBUG","***loadResouce() HTTP RESPONSE ENCODING: "+ encoding);
			sendLogMessage("DEBUG","***loadResouce() HTTP RESPONSE MIME TYPE: "	+ type);

			// Only a 200 response yields a result. Any other code, or any exception, returns null.
			if (respcode == HttpURLConnection.HTTP_OK
					&& !istream.equals("")) {
				rc = new WebResourceResponse(type, encoding, streamcopy);
			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if( urlConnection != null ) {
				urlConnection.disconnect();
			}
		}

		return rc;
	}

	/**
	 * Adds a custom parameter unless the key is already present.
	 *
	 * @param key <code>String</code> The type of key (i.e. "12345")
	 * @param value <code>String</code> The type of value (i.e. "koan")
	 *
	 */
	public void putCustomParameter(String key, String value) {
		// A null key or value is rejected with an exception. For an existing key the first value
		// is kept and later puts are ignored.
		if (key == null || value == null) {
			sendLogMessage("DEBUG", "UnsupportedOperationException: bad Custom Parameters.");
			throw new UnsupportedOperationException();
		} else if (!_customParameters.containsKey(key)) {
			_customParameters.put(key, value);
		} 
	}

	/**
	 * Refresh a single IPsmAd
	 * @param cell the ad to refresh
	 */
	public void refreshAd(IPsmAd cell){
		sendLogMessage("DEBUG", "PsmManager.refreshAd() started. Checking to see if ad refresh is needed." );
		// No requests are made while an ad is expanded.
		if ( isExpanded() ) {
			sendLogMessage("DEBUG", " In Expand Stated refreshAd() Stopped." );
		} else if (cell.shouldRefresh() && !_isUnitTestMode){

			// The notification task runs only when the ad has a notification.
			if (cell.getNotification()!=null){
				new AdRequestNotifyTask(this).execute(cell);
			}

			new AdContentFetchTask(this).execute(cell);
		}
	}

	/**
	 * Refresh all registered IPsmAds
	 */
	public void refreshAllAds(){
		for (IPsmAd cell:(ArrayList<IPsmAd>) _adViews){
			refreshAd(cell);					
		}				
	}

	/**
	 * Register an object implementing IPsmAd to be tracked for end-user tracking and delivery of ads.
	 * @param cell the ad to track
	 * @param context context used for requests and the user agent
	 */
	public void register(IPsmAd cell, Context context){
		_context=context;		
		_adViews.add(cell);
		// The initial fetch is skipped while an ad is expanded. The ad is still registered, so it
		// is picked up by later refreshes.
		if ( !isExpanded() ) {
			new AdContentFetchTask(this).execute(cell);
		}		
		_userAgent = (new WebView(context)).getSettings().getUserAgentString();
	}

	/**
	 * Sends a log message to the message handler
	 *
	 * @param level
	 *            <code>String</code> Only DEBUG messages are logged
	 * @param msg
	 *            <code>String</code> message text
	 *
	 */
	public void sendLogMessage(String level, String msg) {
		// Logs only when both the configured level and the message level are DEBUG.
		if( (_logLevel.equals("DEBUG") && level.equals("DEBUG") ) ) {
    		Log.d(TAG,msg);
    	}
	}

	/**
	 * Sets the connection timout.
	 * @param timeout timeout in seconds
	 */
	public void setConnectionTimeout(long timeout){
		P.set("CONNECTION_TIMEOUT", String.valueOf(timeout));
	}

	public void setIsExpanded( boolean value ) {
		isExpanded = value;
	}

	/**
	 * Sets the location sent with ad requests.
	 *
	 * @param location
	 *
	 */
	public void setLocation(android.location.Location location) {
		// A null location leaves the previous coordinates unchanged.
		if (location != null) {
			_latitude = Double.toString(location.getLatitude());
			_longitude = Double.toString(location.getLongitude());
		}
	}

	/**
	 * Sets the log level
	 *
	 * @param level
	 *            <code>String</code> Can be NONE or DEBUG
	 *
	 */

	public void setLogLevel(String level) {
		// Any value other than NONE or DEBUG is ignored.
		if (level.equals("NONE") || level.equals("DEBUG")) {
			_logLevel = level;			
		}
	}

	public void setProductionMode(boolean mode) {
		if (mode) {
			P.set("PRODUCTION_MODE", "true");
		} else {
			P.set("PRODUCTION_MODE", "false");
		}
	}

	/**
	 * Method setRefreshInterval.
	 *
	 * @param interval
	 *            <code>int</code> Interval in seconds before non user
	 *            initiated ad request.
	 *
	 */
	public void setRefreshInterval(int interval) {
		P.set("AD_REFRESH_TIME", String.valueOf(interval));
		// Restarts the refresh cycle so the new interval takes effect. The 30-second minimum is
		// applied when the value is read.
		setTimer();
	}

	/**
	 * Method setRequestTimeout.
	 *
	 * @param timeout
	 *            <code>long</code> timeout in seconds
	 *
	 */
	public void setRequestTimeout(long timeout){
		P.set("REQUEST_TIMEOUT", String.valueOf(timeout));
	}

	/**
	 * Set the allocation server to use
	 *
	 * @param url A String representing the url to use
	 */
	public void setServerURL(String url) {
		P.set("SERVER_URL", url);
	}

	/**
	 * Sets user agent string to send in the header for ad calls.
	 *
	 * @param userAgent
	 *            <code>String</code> user agent text
	 *
	 */
	public void setUserAgent(String userAgent) {
		P.set("USER_AGENT", userAgent);
	}

	/**
	 * Removes an object implementing IPsmAd from being tracked for automatic end-user tracking and delivering ads.
	 * @param cell the ad to stop tracking
	 */
	public void unregister(IPsmAd cell){
		_adViews.remove(cell);
		// The timer is stopped once no ads are tracked.
		if (_adViews.size() == 0 && _timer != null) {
			_timer.cancel();
		}
	}
	
	//{{{ Private Methods
	private String addParam(String key, String value) {
		String returnValue = fixedURLencode(value);
		return "&" + fixedURLencode(key) + "=" + returnValue;
	}

	private String convertStreamToString(java.io.InputStream is) {
		// The "\A" delimiter matches only at the start of input, so one token is the whole stream.
		// An empty stream gives "".
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Reads an input stream fully into memory and returns a new
	 * ByteArrayInputStream over the data, or null on a read error.
	 */

	private InputStream copyInputStream(InputStream istream) {
		InputStream rc = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int count;

			// read returns -1 at end of stream, which ends the loop.
			while ((count = istream.read(buf)) >= 0)
				baos.write(buf, 0, count);

			baos.flush();
			rc = new ByteArrayInputStream(baos.toByteArray());
		} catch (IOException err) {
			 sendLogMessage("DEBUG", "***loadResource() had error loading image." );
		}

		return rc;
	}

	private String fixedURLencode(String toEncode) {
		String encoded = "";

		try {
			// URLEncoder uses form encoding, with "+" for a space and "*" left unescaped. Both are
			// changed to percent forms: "a b*" becomes "a%20b%2A".
			encoded = URLEncoder.encode(toEncode, "UTF-8").replaceAll("\\*",
					"\\%2A").replaceAll("\\+", "\\%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// If encoding fails, an empty string is returned.
		return encoded;
	}
	//}}}
}
