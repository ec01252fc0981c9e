/*
 * Assembles the POST ad request. Each AdParameter is resolved in enum order, taking a caller
 * override from the targeting options' advanced options first and otherwise computing a default
 * from ad, device, app and identity data. Overrides that are used are removed from the working
 * map, and whatever remains is appended afterwards as extra parameters. Blank values are skipped.
 * The orientation is read once and cached, so the device-info and slot parameters agree.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class AdRequestBuilder {
	/**
	 * Tag set on every request this class builds.
	 */
	protected static String tag = "AdRequest";
	
	private final Ad ad;
	private final AdSize2 adSize;
	private final AdTargetingOptions targetingOptions;
	/**
	 * Filled lazily by getOrientation; null means it has not been read yet.
	 */
	private String orientation;
	private final Context context;
	private final AppInfo packageInfo;
	private final DeviceInfo deviceInfo;
	private final AdIdentityStore clientInfo;

	public AdRequestBuilder(Ad ad, AdSize2 adSize, AdTargetingOptions targetingOptions, Context context) {
		this.orientation = null;
		this.ad = ad;
		this.adSize = adSize;
		this.targetingOptions = targetingOptions;
		this.context = context;
		this.packageInfo = AdContext.getInstance().getAppInfo();
		this.deviceInfo = AdContext.getInstance().getDeviceInfo();
		this.clientInfo = AdContext.getInstance().getAdIdentityStore();
	}
	
	/**
	 * Returns the value already formatted with the parameter's name by ParameterUtils. Removes any
	 * override it uses from advancedOptions. An override whose value is null falls through to the
	 * computed default, just as a missing one does.
	 */
	private String resolveParameter(AdParameter parameter, HashMap advancedOptions) {
		String value = parameter.getValue();
		
		//Defaults to getValue
		//If a custom override is set we'll use the custom override
		if (advancedOptions.containsKey(parameter.key)) {
			value = (String) advancedOptions.get(parameter.key);
			// Removing the key keeps buildRequest's leftover loop from adding this override a
			// second time.
			advancedOptions.remove(parameter.key);
		}
		
		//The user hasn't overriden the native behavior for the given parameter
		if (value == null) {
			if (parameter == AdParameter.SIZE) {
				value = this.ad.getAdSize().toString();
			} else if (parameter == AdParameter.APPID) {
				value = this.clientInfo.getDebugAppId();
			} else if (parameter == AdParameter.ADID) {
				value = this.clientInfo.getDebugAdId();
				// The identified-device counter is recorded only when a non-empty debug ad id
				// exists.
				if (value != null && !value.equals("")) {
					this.ad.getState().recordCounter(MetricsKey.AD_COUNTER_IDENTIFIED_DEVICE);
				}
			} else if (parameter == AdParameter.USER_AGENT) {
				value = DeviceInfo.getUserAgent();
			} else if (parameter == AdParameter.DEVICE_INFO) {
			    DeviceInfo deviceInfo = this.deviceInfo;
			    Context context = this.context;
			    Ad ad = this.ad;
		           
		        JSONObject json = new JSONObject();
	            
	            String make = DeviceInfo.getMake();
	            JsonUtils.put(json, "make", make);
	            
	            String model = DeviceInfo.getModel();
	            JsonUtils.put(json, "model", model);
	            
	            String os = DeviceInfo.getOs();
	            JsonUtils.put(json, "os", os);
	            
	            String osVersion = DeviceInfo.getOsVersion();
	            JsonUtils.put(json, "osVersion", osVersion);
	    
	            // Uses the cached orientation, so screenSize below is measured for the same
	            // orientation that is reported.
	            String orientation = getOrientation();
	            JsonUtils.put(json, "orientation", orientation);
	            
	            String screenSize = deviceInfo.getScreenSize(context, orientation);
	            JsonUtils.put(json, "screenSize", screenSize);
	            
	            JsonUtils.put(json, "scalingFactor", deviceInfo.getScalingFactor());
	            
	            String language = deviceInfo.getLanguage();
	            JsonUtils.put(json, "language", language);
	            
	            String country = deviceInfo.getCountry();
	            JsonUtils.put(json, "country", country);
	            
	            String carrier = deviceInfo.getCarrier();
	            JsonUtils.put(json, "carrier", carrier);
	            
	            // value briefly holds the connection type before it is replaced by the whole JSON
	            // string.
	            value = DeviceInfo.getConnectionType(context);
	            ad.setMarkup(value);
	            
	            JsonUtils.put(json, "connectionType", value);
	            
	            value = json.toString();
			} else if (parameter == AdParameter.USER_INFO) {
				// Sent only when age or gender is known, since age -1 and Gender.UNKNOWN mean
				// unset. With both unset, value stays null and the parameter is omitted.
				if(this.targetingOptions.getAge() != -1 || this.targetingOptions.getGender() != AdTargetingOptions.Gender.UNKNOWN) {
					JSONObject json = new JSONObject();
					
					if(this.targetingOptions.getAge() != -1 ) {
							// Age is sent as a string, e.g. 25 becomes "25".
							JsonUtils.put(json, "age", String.valueOf(this.targetingOptions.getAge()));
				    }
					
					if(this.targetingOptions.getGender() != AdTargetingOptions.Gender.UNKNOWN) {
						JsonUtils.put(json, "gender", this.targetingOptions.getGender().gender);
					}
					value = json.toString();
				}
			} else if (parameter == AdParameter.PACKAGE_INFO) {
				value = this.packageInfo.getInfoJson();
			} else if (parameter == AdParameter.TEST) {
				if (this.clientInfo.isDebugEnabled()) {
					value = "true";
				} else {
					value = null;
				}
			} else if (parameter == AdParameter.GEOLOCATION) {
				if (this.targetingOptions.isGeoLocationEnabled()) {
					LocationProvider locationProvider = new LocationProvider();
					Location location = locationProvider.getLocation(this.context);
					// Formatted as latitude,longitude, e.g. 47.6,-122.3; when no location is
					// available the parameter is left out.
					value = location != null ? location.getLatitude() + "," + location.getLongitude() : null;
				}
			} else if (parameter == AdParameter.SHA1_UDID) {
				value = this.deviceInfo.getSha1Udid();
			} else if (parameter == AdParameter.MD5_UDID) {
				value = this.deviceInfo.getMd5Udid();
			} else if (parameter == AdParameter.SLOT) {
				// The slot parameter carries the cached orientation string.
				value = getOrientation();
			} else if (parameter == AdParameter.MAX_SIZE) {
				value = this.adSize.getMaxSize();
			}
		}
		return ParameterUtils.format(parameter.getName(), value);
	}
	
	/**
	 * Caches on the first call; later calls return the same value for this builder's whole life,
	 * even if the device rotates.
	 */
	private String getOrientation() {
		if(this.orientation == null) {
		    this.orientation = DeviceInfo.getOrientation(context);
		}
		
		return this.orientation;
	}

	public final AdSize2 getAdSize() {
	    return adSize;
	}
	
	public final WebRequest buildRequest() {
		WebRequest request = new WebRequest();
        request.setTag(AdRequestBuilder.tag);
		request.setMethod(WebRequest.HttpMethod.POST);
		request.setConnectionTimeout(Configuration.getInstance().getConnectionTimeout());
		request.setReadTimeout(Configuration.getInstance().getReadTimeout());
		request.setDefaults();
		// resolveParameter removes the keys it uses from this map, leaving only the unmatched
		// options for the second loop.
		HashMap advancedOptions = this.targetingOptions.getCopyOfAdvancedOptions();
		AdParameter[] parameterArray = AdParameter.values();
        for (AdParameter parameter : parameterArray) {
            String value = resolveParameter(parameter, advancedOptions);
            // A parameter is added only when its formatted value is not null or blank.
            if (!AdUtils.isNullOrBlank(value)) {
                request.addParameter(parameter.key, value);
            }
        }
		// Leftover options whose keys match no AdParameter are sent unformatted, after all
		// standard parameters.
		for (Map.Entry<String, String> entry : ((HashMap<String, String>) advancedOptions).entrySet()) {
            if (!AdUtils.isNullOrBlank(entry.getValue())) {
                request.addParameter(entry.getKey(), entry.getValue());
            }
        }
		return request;
	}

	public final Ad getAd() {
		return this.ad;
	}
}
