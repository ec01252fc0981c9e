package com.dallenia.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.build.BuildFlags;
import com.lanrerex.integration.StateListener;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.g.Md5Hasher;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.FeatureFlags;
import com.lanrerex.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Front end for an analytics engine reached only through reflection. Until start() finds the
 * engine class, the log methods post nothing and getSessionId returns 0.
 */
public class AnalyticsManager
{
	// listener handed to the analytics engine on start
	static AnalyticsDispatcher analyticsListener = new AnalyticsDispatcher();
	/**
	 * postEvent uses it to turn a configured field name into an ER_PARAM_ tag, and each tag into
	 * the JSON key.
	 */
	static EnhancedReportingParams eventReporter = new EnhancedReportingParams();
	/**
	 * Set by start() once all four methods are found, even if serverUrl is null and the engine is
	 * never started. postEvent treats non-null as started.
	 */
	static AnalyticsConfig engine = null;

	static boolean analyticsDisabled = false;
	static boolean adsDisabled = false;
	/**
	 * Cached hex MD5 from addMdn. Once set it is never recomputed, and it stays null while the
	 * config value is blank.
	 */
	static String mdn = null;

	// Reflection methods so the analytics engine class is not linked at compile time
	private static Method startMethod;
	private static Method stopMethod;
	private static Method getSessionIdMethod;
	private static Method postMethod;

	/**
	 * Stops the analytics engine if it was started and releases the
	 * reflected engine methods.
	 */
	public static void stop()
	{
		if (engine != null)
		{
			if (stopMethod != null)
				try
				{
					// Cleared before the call so that a throwing engine stop still leaves start()
					// free to run again.
					engine = null;
					// A null receiver means the engine's methods must be static.
					stopMethod.invoke(null);
				}
				catch (IllegalArgumentException e)
				{
					Logger.logError(6, "IllegalArgumentException" + e.getLocalizedMessage());
				}
				catch (IllegalAccessException e)
				{
					Logger.logError(6, "IllegalAccessException" + e.getLocalizedMessage());
				}
				catch (InvocationTargetException e)
				{
					Logger.logError(6, "InvocationTargetException" + e.getLocalizedMessage());
				}
			// Method references are dropped only when engine was set. Afterwards postEvent does
			// nothing and getSessionId returns 0.
			startMethod = null;
			stopMethod = null;
			getSessionIdMethod = null;
			postMethod = null;
		}
	}

	/**
	 * Start up the analytics engine. The engine class and its methods are
	 * looked up at runtime; if the class is missing nothing is started.
	 */
	private static void start(Context context)
	{
		if (engine == null)
		{
			try
			{
				// load the class and references its methods using reflection
				Class<?> engineClass = Class.forName("com.dallenia.android.analytics.AnalyticsEngine");
				// Lookups run in order. If a later one throws, earlier fields stay set while
				// engine stays null, so getSessionId may still reach the engine.
				startMethod = engineClass.getDeclaredMethod("start", new Class[] { Context.class, String.class, String.class, int.class, StateListener.class});
				stopMethod = engineClass.getDeclaredMethod("stop");
				getSessionIdMethod = engineClass.getDeclaredMethod("getSessionId");
				postMethod = engineClass.getDeclaredMethod("post", new Class[] { String.class, JSONObject.class });
				if ((startMethod != null) && (stopMethod != null) && (getSessionIdMethod != null) && (postMethod != null))
				{
					// load analytics configuration
					engine = new AnalyticsConfig();
					engine.loadConfig();
	
					// configure actual analytics engine
					String URL = engine.serverUrl;
					if (URL != null)
						startMethod.invoke(null, context, CM_App.getInstance().getAppName(), URL, engine.sendDataInterval, analyticsListener);
				}
			}
			catch (ClassNotFoundException e)
			{
				Logger.logError(6, "ClassNotFoundException" + e.getLocalizedMessage());
			}
			catch (NoSuchMethodException e)
			{
				Logger.logError(6, "NoSuchMethodException" + e.getLocalizedMessage());
			}
			catch (IllegalArgumentException e)
			{
				Logger.logError(6, "IllegalArgumentException" + e.getLocalizedMessage());
			}
			catch (IllegalAccessException e)
			{
				Logger.logError(6, "IllegalAccessException" + e.getLocalizedMessage());
			}
			catch (InvocationTargetException e)
			{
				Logger.logError(6, "InvocationTargetException" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Three cases: a stored "1" disables analytics; otherwise enabled turns it on; otherwise the
	 * marker file decides. strictMode is kept as the inverse of analyticsDisabled and feeds the
	 * default below on the next call.
	 */
	public static void setAnalyticsEnabled(Context context, boolean enabled)
	{
		String adEnablerRunningByDefault = "1";
		if (BuildFlags.strictMode)
			adEnablerRunningByDefault = "0";
		
		String adEnablerEnabledValue = ConfigStore.getInstance().getString(14349, 0, adEnablerRunningByDefault);
		
		if (!StringUtil.isBlank(adEnablerEnabledValue) && adEnablerEnabledValue.equals("1"))
		{
			if (enabled)
			{
				// Sent before analyticsDisabled is set below. If the flag is already true,
				// postEvent drops the event.
				reportStop(getSessionId(), "analyticsoff");
				// create the marker file that keeps analytics disabled
				try{
					// This path is built the same way in all three branches, and the three must
					// stay identical for the marker to be found.
					String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();
					// The file is empty and only its existence is checked later. Failures are
					// swallowed, so no marker is left if storage is unavailable.
					FileOutputStream outstream = new FileOutputStream(rootDir + "/AppSettings.xml");
					outstream.close();
				}
				catch(FileNotFoundException e)
				{
				}
				catch(IOException e)
				{
				}
			}
			analyticsDisabled = true;
			BuildFlags.strictMode = false;
		}
		else if (enabled)
		{
			// remove the marker file, start the engine and report the change
			String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();
			File file = new File(rootDir + "/AppSettings.xml");
			file.delete();
			analyticsDisabled = false;
			BuildFlags.strictMode = true;
			// The engine is started and analyticsDisabled cleared before reporting; otherwise
			// postEvent would drop "analyticson".
			start(context);
			reportStop(getSessionId(), "analyticson");
		}
		else
		{
			try
			{
				// an existing marker file keeps analytics disabled
				String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();
				// Opening succeeds only if the marker exists. A missing file throws
				// FileNotFoundException and falls through to enabling below.
				FileInputStream inStream = new FileInputStream(rootDir + "/AppSettings.xml");
				inStream.close();
				Logger.logError(5, "Analytics disabled");
				// Stores "1" so the next call takes the first branch without checking the file.
				ConfigStore.getInstance().setString(14349, 0, "1");
				analyticsDisabled = true;
				BuildFlags.strictMode = false;
				return;
			}
			catch(FileNotFoundException e)
			{
			}
			catch(IOException e)
			{
			}

			analyticsDisabled = false;
			BuildFlags.strictMode = true;
			// Analytics is marked enabled here even when the engine is not started; postEvent
			// still needs start() to have run.
			if (FeatureFlags.getInstance().isFeatureEnabled(1))
				start(context);
		}
	}

	/**
	 * Indicate that mail is received in the inbox
	 *
	 * @param sessionId is the session identifier
	 * @param msgId
	 * @param unread is the number of unread messages
	 * @param read is the number of read messages
	 */
	public static void logInboxOn(Long sessionId, String msgId, int unread, int read)
	{
		// Each event name must be a key in engine.events; postEvent drops unconfigured names
		// without error.
		IntRangeParam pp = new IntRangeParam();
		pp.sessionId = sessionId;
		pp.value = msgId;
		pp.unreadCount = unread;
		pp.readCount = read;
		postEvent("inbox-on", pp);
	}
	/**
	 * Log a playback-off event
	 *
	 * @param sessionId is the session identifier
	 * @param msgId is the message identifier
	 * @param unread is the number of unread messages
	 * @param read is the number of read messages
	 */
	public static void trackPause(Long sessionId, String msgId, int unread, int read)
	{
		IntRangeParam pp = new IntRangeParam();
		pp.sessionId = sessionId;
		pp.value = msgId;
		pp.unreadCount = unread;
		pp.readCount = read;
		postEvent("playback-off", pp);
	}
	/**
	 * Log a playback-on event
	 *
	 * @param sessionId is the session identifier
	 * @param msgId is the message identifier
	 * @param unread is the number of unread messages
	 * @param read is the number of read messages
	 */
	public static void trackResume(Long sessionId, String msgId, int unread, int read)
	{
		IntRangeParam pp = new IntRangeParam();
		pp.sessionId = sessionId;
		pp.value = msgId;
		pp.unreadCount = unread;
		pp.readCount = read;
		postEvent("playback-on", pp);
	}
	/**
	 * Log an event indicating that a message has been read from the inline view
	 *
	 * @param sessionId is the session identifier
	 */
	public static void logInlineRead(Long sessionId)
	{
		ReportParam pp = new ReportParam();
		pp.sessionId = sessionId;
		pp.value = null;
		postEvent("inline-read", pp);
	}
	/**
	 * Indicate that a message has been read
	 *
	 * @param sessionId is the session identifier
	 */
	public static void logPlaybackRead(Long sessionId)
	{
		ReportParam pp = new ReportParam();
		pp.sessionId = sessionId;
		pp.value = null;
		postEvent("playback-read", pp);
	}
	/**
	 * Indicate that a message has been sent from the client.
	 *
	 * @param sessionId is the session identifier
	 * @param msgId is the message identifier
	 */
	public static void logSendMessage(Long sessionId, String msgId)
	{
		ReportParam pp = new ReportParam();
		pp.sessionId = sessionId;
		pp.value = msgId;
		postEvent("send-msg", pp);
	}

	/**
	 * Log event indicating the level of user feedback
	 *
	 * @param sessionId is the session identifier
	 * @param feedback - feeback from the user
	 * @param index is an index associated with the label
	 */
	public static void logUserFeedback(Long sessionId, String feedback, int index)
	{
		// When that field is configured for this event, index also supplies ER_PARAM_AD_SHOWTYPE
		// through getIndex.
		LabeledIndexParam pp = new LabeledIndexParam();
		pp.sessionId = sessionId;
		pp.index = index;
		pp.value = null;
		pp.label = feedback;
		postEvent("user-feedback", pp);
	}
	/**
	 * Indicate that mail is disappeared from the inbox
	 *
	 * @param sessionId is the session identifier
	 * @param msgId
	 * @param unread is the number of unread messages
	 * @param read is the number of read messages
	 */
	public static void logInboxOff(Long sessionId, String msgId, int unread, int read)
	{
		IntRangeParam pp = new IntRangeParam();
		pp.sessionId = sessionId;
		pp.value = msgId;
		pp.unreadCount = unread;
		pp.readCount = read;
		postEvent("inbox-off", pp);
	}

	/** User upgrades or downgrades
	 * @param sessionId is the session ID
	 * @param oldClientversion is the previous version
	 * @param newClientversion is the current version
	 */
	public static void logUpgrade(Long sessionId, String oldClientversion, String newClientversion)
	{
		StringParam pp = new StringParam();
		pp.sessionId = sessionId;
		pp.value = oldClientversion;
		pp.newVersion = newClientversion;
		postEvent("upgrade", pp);
	}
	/**
	 * The user is subscribing to a feature
	 *
	 * @param sessionId is the session identifier
	 * @param productCode is the product identifier for a feature
	 */
	public static void logSubscribe(Long sessionId, String productCode)
	{
		ReportParam pp = new ReportParam();
		pp.sessionId = sessionId;
		pp.value = productCode;
		postEvent("subscribe", pp);
	}
	/**
	 * The user is unsubscribing from a feature
	 *
	 * @param sessionId is the session identifier
	 * @param productCode is the product identifier for a feature
	 */
	public static void logUnsubscribe(Long sessionId, String productCode)
	{
		ReportParam pp = new ReportParam();
		pp.sessionId = sessionId;
		pp.value = productCode;
		postEvent("unsubscribe", pp);
	}
	// ****** AD EVENTS ******
	
	/** Ad was clicked.
	 * @param sessionId is the  session ID
	 * @param adSessionId is the Ad Session ID
	 * @param value is the event value
	 * @param adProvider is the ad Provider
	 * @param showType is the View indicator
	 * @param latitude is the GPS latitude
	 * @param longitude is the GPS longitude
	 */
	public static void trackAdClick(Long sessionId, Long adSessionId, String value, String adProvider, int showType, double latitude, double longitude)
	{
		AdEvent ae = new AdEvent();
		ae.sessionId = sessionId;
		ae.value = value;
		ae.provider = adProvider;
		ae.adSessionId = adSessionId;
		ae.showType = showType;
		ae.latitude = latitude;
		ae.longitude = longitude;
		postEvent("ad-click", ae);
	}

	/** Log an ad-feature event
	 * @param sessionId is the  session ID
	 * @param adSessionId is the Ad Session ID
	 * @param response is the response code
	 * @param orientation is the event value
	 * @param adProvider is the ad Provider
	 * @param showType is the View indicator
	 * @param latitude is the GPS latitude
	 * @param longitude is the GPS longitude
	 */
	public static void trackFeature(Long sessionId, Long adSessionId, int response, String orientation, String adProvider, int showType, double latitude, double longitude)
	{
		AdEvent ae = new AdEvent();
		// Only this ad logger sets response; ER_PARAM_RESPONSE is left out when it is negative.
		ae.response = response;
		ae.sessionId = sessionId;
		ae.value = orientation;
		ae.provider = adProvider;
		ae.adSessionId = adSessionId;
		ae.showType = showType;
		ae.latitude = latitude;
		ae.longitude = longitude;
		postEvent("ad-feature", ae);
	}
	/** Ad was requested.
	 * @param sessionId is the  session ID
	 * @param adSessionId is the Ad Session ID
	 * @param freq is the event value
	 * @param adProvider is the ad Provider
	 * @param showType is the View indicator
	 * @param latitude is the GPS latitude
	 * @param longitude is the GPS longitude
	 */
	public static void trackAdRequest(Long sessionId, Long adSessionId, String freq, String adProvider, int showType, double latitude, double longitude)
	{
		AdEvent ae = new AdEvent();
		ae.sessionId = sessionId;
		// value carries different data per event (freq here, orientation in logAdFeature), and
		// ER_PARAM_REASON reads it.
		ae.value = freq;
		ae.provider = adProvider;
		ae.adSessionId = adSessionId;
		ae.showType = showType;
		ae.latitude = latitude;
		ae.longitude = longitude;
		postEvent("ad-request", ae);
	}

	/**
	 * Indicate that an Ad was shown
	 * @param sessionId is the  session ID
	 * @param adSessionId is the Ad Session ID
	 * @param freq is the event value
	 * @param adProvider is the ad Provider
	 * @param showType is the View indicator
	 * @param latitude is the GPS latitude
	 * @param longitude is the GPS longitude
	 */
	public static void trackAdShow(Long sessionId, Long adSessionId, String freq, String adProvider, int showType, double latitude, double longitude)
	{
		AdEvent ae = new AdEvent();
		ae.sessionId = sessionId;
		ae.value = freq;
		ae.provider = adProvider;
		ae.adSessionId = adSessionId;
		ae.showType = showType;
		ae.latitude = latitude;
		ae.longitude = longitude;
		postEvent("ad-show", ae);
	}

	/**
	 * Wrapper to callback to avoid referencing the analytics API directly (which may or may not
	 * exist).
	 * @param eventName
	 * @param report
	 */
	private static void postEvent(String eventName, ReportParam report)
	{
		try{
			// postMethod is null before start() and after stop(), which makes every log call a
			// no-op.
			if (postMethod != null)
			{
				// if the analytics engine was started
				if ((engine != null) && (!analyticsDisabled))
				{
					EventDefinition ed = engine.events.get(eventName);
					// if the event was configured
					if (ed != null)
					{
						// build a parameter structure for the call
						JSONObject p = new JSONObject();
						// Fields are added in config order. Null fields, names findParamName
						// cannot map and unrecognised tags are skipped. A JSONException drops only
						// that field, and the event is still posted, possibly with an empty
						// object.
						for(int i = 0; i < ed.getParamCount(); i++)
						{
							EventField ef = ed.getParam(i);
							String s = ef != null ? ef.name : null;
							if (s != null)
							{
								String eventType = ed.name;
								String er = eventReporter.findParamName(s);
								if (er != null)
								{
									if (er.equalsIgnoreCase("ER_PARAM_MDN"))
									{
										addMdn(p);
									}
									else if (er.equalsIgnoreCase("ER_PARAM_CLIENTVERSION"))
									{
										try {
											p.put(eventReporter.getParamValue(
													"ER_PARAM_CLIENTVERSION"), 
													CM_App.getVersionString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									else if (er.equalsIgnoreCase("ER_PARAM_TYPE"))
									{
										if(eventType != null){
											try {
												p.put(eventReporter.getParamValue("ER_PARAM_TYPE"), eventType);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
									else if (er.equalsIgnoreCase("ER_PARAM_TIMEZONE")){
										try {
											// The raw offset excludes daylight saving, and integer
											// division truncates: UTC+5:30 gives 19800000 /
											// 3600000 = 5, and UTC-3:30 gives -3.
											p.put(eventReporter.getParamValue(
													"ER_PARAM_TIMEZONE"),
													TimeZone.getDefault().getRawOffset() / 3600000);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									else if (er.equalsIgnoreCase("ER_PARAM_REASON")){
										String reason = report.value;
										try {
											p.put(eventReporter.getParamValue("ER_PARAM_REASON"),reason);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									else if (er.equalsIgnoreCase("ER_PARAM_RESPONSE")){
										int response = report.response;
										// A negative response is treated as absent.
										if(response >= 0 ){
											try {
												p.put(eventReporter.getParamValue("ER_PARAM_RESPONSE"), response);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
									else if (er.equalsIgnoreCase("ER_PARAM_MANUFACTURER")){
										try {
											// Spaces are stripped, so "ab cd" is sent as "abcd";
											// the model below gets the same treatment.
											p.put(eventReporter.getParamValue("ER_PARAM_MANUFACTURER"),Build.MANUFACTURER.replaceAll(" ", ""));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									else if (er.equalsIgnoreCase("ER_PARAM_MODEMMODEL")){
										try {
											p.put(eventReporter.getParamValue("ER_PARAM_MODEMMODEL"), Build.MODEL.replaceAll(" ", ""));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_VENDOR_CODE")){
										try{
											final String carrier = VnoteManager.getCarrierName();
											// A blank carrier name falls back to this fixed code;
											// otherwise the name is sent upper-cased.
											String vendorCode = "EXAMPLECARRIER";
											if (!TextUtils.isEmpty(carrier)) {
												vendorCode = carrier.toUpperCase();
											}
											p.put(eventReporter.getParamValue("ER_PARAM_VENDOR_CODE"), vendorCode);
										} catch (JSONException e){
											e.printStackTrace();
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_APP_SESSION_ID")){
										Long sessionid = report.sessionId;
										try{
											p.put(eventReporter.getParamValue("ER_PARAM_APP_SESSION_ID"), sessionid);
										} catch (JSONException e){
											e.printStackTrace();
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_AD_PROVIDER")){
										String adProvider = report.getName();
										if(adProvider!= null){
											try{
												p.put(eventReporter.getParamValue("ER_PARAM_AD_PROVIDER"), adProvider);
											} catch(JSONException e){
												e.printStackTrace();
											}
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_AD_SHOWTYPE")){
										// Only AdEvent and LabeledIndexParam carry a show type.
										// Other reports add nothing, and addAdShowType leaves out
										// negatives.
										if(report instanceof AdEvent){
											addAdShowType(p, report.getIntValue());
										}else if(report instanceof LabeledIndexParam){
											addAdShowType(p, ((LabeledIndexParam) report).getIndex());
										}
									}else if(er.equalsIgnoreCase("ER_PARAM_GPS_LATITUDE_LOCATION")){
										double latitude = report.getMinValue();
										// Exactly 0 is treated as no location and left out;
										// longitude below follows the same rule.
										if(latitude!=0){
											try{
												p.put(eventReporter.getParamValue("ER_PARAM_GPS_LATITUDE_LOCATION"), latitude);
											} catch(JSONException e){
												e.printStackTrace();
											}
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_GPS_LONGITUDE_LOCATION")){
										double longitude = report.getMaxValue();
										if(longitude!=0){
											try{
												p.put(eventReporter.getParamValue("ER_PARAM_GPS_LONGITUDE_LOCATION"), longitude);
											} catch(JSONException e){
												e.printStackTrace();
											}
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_OLD_CLIENTVERSION")){
										String oldVersion = report.getValue();
										try{
											p.put(eventReporter.getParamValue("ER_PARAM_OLD_CLIENTVERSION"), oldVersion);
										} catch(JSONException e){
											e.printStackTrace();
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_OS_VERSION")){
										try{
											String version = "android-" + Build.DISPLAY;
											p.put(eventReporter.getParamValue("ER_PARAM_OS_VERSION"), version);
										} catch(JSONException e){
											e.printStackTrace();
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_UNREAD_MSGS")){
										try{
											// ER_PARAM_UNREAD_MSGS, ER_PARAM_READ_MSGS,
											// ER_PARAM_FEEDBACK and ER_PARAM_AD_SESSION_ID cast
											// the report. They must only be configured for events
											// built with the matching class, and only this one
											// catches a failed cast.
											IntRangeParam integerRange = (IntRangeParam)report;
											p.put(eventReporter.getParamValue("ER_PARAM_UNREAD_MSGS"), integerRange.unreadCount);
										} catch(JSONException e){
											e.printStackTrace();
										}catch(Exception e){
											e.printStackTrace();
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_READ_MSGS")){
										try{
											IntRangeParam integerRange = (IntRangeParam)report;
											p.put(eventReporter.getParamValue("ER_PARAM_READ_MSGS"),integerRange.readCount);
										} catch(JSONException e){
											e.printStackTrace();
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_FEEDBACK")){
										try{
											LabeledIndexParam labeledIndex = (LabeledIndexParam)report;
											p.put(eventReporter.getParamValue("ER_PARAM_FEEDBACK"), labeledIndex.label);
										} catch(JSONException e){
											e.printStackTrace();
										}
									}
									else if(er.equalsIgnoreCase("ER_PARAM_AD_SESSION_ID")){
										AdEvent adEvent = (AdEvent)report;
										Long adSessionId = adEvent.adSessionId;
										
										try {
											p.put(eventReporter.getParamValue("ER_PARAM_AD_SESSION_ID"), adSessionId);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
						// Static engine call; the object may be empty if no field applied.
						postMethod.invoke(null, eventName, p);
					}
				}
			}
		}catch (IllegalArgumentException e)
		{
			Logger.logError(6, "IllegalArgumentException" + e.getLocalizedMessage());
		}
		catch (IllegalAccessException e)
		{
			Logger.logError(6, "IllegalAccessException" + e.getLocalizedMessage());
		}
		catch (InvocationTargetException e)
		{
			Logger.logError(6, "InvocationTargetException" + e.getLocalizedMessage());
		}
	}
	// add the hashed MDN to the params
	private static void addMdn(JSONObject p)
	{
		// Computed once. A blank config value leaves mdn null, so the hash is retried on the next
		// call and the field is left out meanwhile.
		if (mdn == null)
		{
			String n = ConfigStore.getInstance().getString(0, 0, null);
			if (!StringUtil.isBlank(n))
			{
				// hash with md5
				Md5Hasher hasher = new Md5Hasher();
				hasher.update(n.getBytes(), n.length());
				byte[] md5 = new byte[16];
				hasher.digest(md5);

				// convert to text
				StringBuffer hexString = new StringBuffer(2 * 16);
				for (int i=0; i<16; i++) {
					// Masking promotes to int first, so the shift yields 0 to 15 even for negative
					// bytes. For example, 0xC3 gives 12 and 3, appended as "c3".
					byte ch1 = (byte) ((md5[i] & 0xF0) >> 4);
					byte ch2 = (byte) (md5[i] & 0xF);
					Logger.assertTrue((ch1 >= 0) && (ch1 <= 15));
					// toHexString of 0 to 15 is one char, so each byte gives exactly two chars and
					// the result is 32 chars long.
					hexString.append(Integer.toHexString(ch1 & 0xFF));
					hexString.append(Integer.toHexString(ch2 & 0xFF));
				}
				mdn = hexString.toString();
			}
		}
		try {
			String v = mdn;
			if (v != null)
				p.put(eventReporter.getParamValue("ER_PARAM_MDN"), v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void addAdShowType(JSONObject p, int result){
		// Negative values are treated as absent.
		if(result>=0){
			try{
				p.put(eventReporter.getParamValue("ER_PARAM_AD_SHOWTYPE"), result);
			} catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only enable == true changes anything. A stored "1" under key 16384 turns ads off; a blank or
	 * other value, including the empty default, turns them on. verboseMode mirrors !adsDisabled.
	 */
	public static void setAdsEnabled(boolean enable)
	{
		String advertisementsRunningByDefault = "";
		
		String advertisementsEnabled = ConfigStore.getInstance().getString(16384, 
				0, advertisementsRunningByDefault);

		if(!StringUtil.isBlank(advertisementsEnabled) && advertisementsEnabled.equals("1")) //$NON-NLS-1$
		{
			// If advertisement has been disabled
			if(enable)
			{
				// postEvent checks analyticsDisabled, not adsDisabled, so this report is sent
				// regardless of the ads flag.
				reportStop(getSessionId(), "adoff");
				adsDisabled = true;
				BuildFlags.verboseMode = false;
			}
		}
		else
		{
			// If advertisement has been enabled
			if(enable)
			{
				adsDisabled = false;
				BuildFlags.verboseMode = true;
				reportStop(getSessionId(), "adon");
			}
		}
	}

	/** Returns the analytics session id, or 0 when the engine is not available
	 */
	public static long getSessionId()
	{
		if (getSessionIdMethod != null)
		{
			try 
			{
				// The engine's getSessionId must return a Long; the result is cast and unboxed.
				return (Long)getSessionIdMethod.invoke(null);
			} catch (IllegalArgumentException e) {
				Logger.logError(6, "IllegalArgumentException" + e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				Logger.logError(6, "IllegalAccessException" +e.getLocalizedMessage());
			} catch (InvocationTargetException e) {
				Logger.logError(6, "InvocationTargetException" + e.getLocalizedMessage());
			}
		}
		return 0;
	}
	
	public static boolean isAnalyticsDisabled()
	{
		return analyticsDisabled;
	}
	
	// ****** REPORT STOP EVENTS ******
	
	/** Send a report stop
	 * @param sessionId is the Session ID
	 * @param type is the reason
	 */
	private static void reportStop(Long sessionId, String type)
	{
		// All toggles share the "report-stop" event, and the reason in value reaches it as
		// ER_PARAM_REASON.
		ReportParam pp = new ReportParam();
		pp.sessionId = sessionId;
		pp.value = type;
		postEvent("report-stop", pp);
	}
	
	public static boolean isAdsDisabled()
	{
		return adsDisabled;
	}
}
