package com.galvilor.advertising;

import java.util.Hashtable;

/**
 * Contract for an ad unit: paired setters and getters for the ad space id, unit size, format,
 * keywords, negative keywords and refresh interval. It also covers ad content, a notification
 * callback and custom parameters.
 */
public abstract interface IPsmAd {
	
	public abstract void setAdSpaceId(String siteId);
	public abstract String getAdSpaceId();
	
	
	public abstract void setAdContent(String xml);
	public abstract String getURL();
	
	public abstract void setAdUnitSize(String unitSize);
	public abstract String getAdUnitSize();
	
	public abstract void setAdSpaceFormat(String format);
	public abstract String getAdSpaceFormat();
	
	/**
	 * The notification object receives this ad's request, click, impression and error callbacks,
	 * as IPsmNotificiation defines them.
	 */
	public abstract IPsmNotificiation getNotification();
	public abstract void setNotification(IPsmNotificiation notification);
	
	public abstract boolean isShown();
	public abstract void setKeywords(String[] keywords);
	public abstract String[] getKeywords();
	
	public abstract void setNegativeKeywords(String[] keywords);
	public abstract String[] getNegativeKeywords();

	public abstract void setRefreshInterval(int seconds);
	public abstract int getRefreshInterval();
	
	public abstract boolean shouldRefresh();
	
	public abstract void putCustomParameter(String parameter, String astring);
	public abstract Hashtable getCustomParameters();
}
