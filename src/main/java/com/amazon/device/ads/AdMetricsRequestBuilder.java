/*
 * Builds a metrics-reporting web request for an ad. It folds the recorded metric events from the
 * ad's own state tracker and from an optional extra tracker into one JSON object. It then
 * URL-encodes the object's body without its outer braces and appends the result to the ad's id to
 * form the URL. Building a request resets the ad's state. isValid gates use on a non-empty ad id
 * and a debug app id other than a fixed value.
 */
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AdMetricsRequestBuilder {
  /**
   * Optional second tracker set by setMetrics; while null it adds nothing to the request.
   */
  private AdStateTracker metrics;
  private Ad ad;

  public AdMetricsRequestBuilder(Ad ad) {
      this.ad = ad;
  }
  
  /**
   * Timers are paired per key: an end event emits the end value minus the latest start value seen
   * for that key, and an end with no earlier start is dropped. Timestamps and plain values are
   * written as they are met. Counters are summed per key and written only after every event is
   * seen, e.g. counter events of 2 and 3 for one key yield 5.
   */
  private static void addMetricsToJson(JSONObject jsonObject, AdStateTracker adMetricsState) {
    if (adMetricsState != null) {
        Map<MetricsKey, Long> startTime = new HashMap<MetricsKey, Long>();
        Map<MetricsKey, Integer> counters = new HashMap<MetricsKey, Integer>();
        // Iterates over an array snapshot of the tracker's event collection.
        MetricsEvent[] arr = (MetricsEvent[]) adMetricsState.getEvents().toArray(new MetricsEvent[adMetricsState.getEvents().size()]);
        for (MetricsEvent metricsEvent : arr) {
            if (metricsEvent instanceof MetricsStartTimer) {
                MetricsStartTimer startTimer = (MetricsStartTimer) metricsEvent;
                startTime.put(metricsEvent.key, startTimer.value);
            } else if (metricsEvent instanceof MetricsEndTimer) {
                MetricsEndTimer endTimer = (MetricsEndTimer) metricsEvent;
                Long startValue = startTime.get(metricsEvent.key);
                if (startValue != null) {
                    // E.g. a start of 1000 and an end of 1250 for the same key give 250.
                    long duration = endTimer.value - startValue;
                    JsonUtils.put(jsonObject, metricsEvent.key.getName(), duration);
                }
            } else if (metricsEvent instanceof MetricsTimestamp) {
                MetricsTimestamp timeStamp = (MetricsTimestamp) metricsEvent;
                JsonUtils.put(jsonObject, metricsEvent.key.getName(), timeStamp.value);
            } else if (metricsEvent instanceof MetricsCounter) {
                MetricsCounter counter = (MetricsCounter) metricsEvent;
                Integer savedCount = counters.get(metricsEvent.key);
                Integer newCount;
                if (null == savedCount) {
                    newCount = counter.value;
                } else {
                    newCount = savedCount + counter.value;
                }
                counters.put(metricsEvent.key, newCount);
            } else if (metricsEvent instanceof MetricsValue) {
                MetricsValue value = (MetricsValue) metricsEvent;
                JsonUtils.put(jsonObject, metricsEvent.key.getName(), value.value);
            }
        }
        
        // Written after the event loop so each key carries its total; a JSONException on one key
        // skips only that key.
        for (Map.Entry<MetricsKey, Integer> entry : counters.entrySet()) {
            String key = entry.getKey().getName();
            int count = entry.getValue();
            try {
                jsonObject.put(key, count);
            } catch (JSONException e) {
            }
        }
    }
  }

  public final WebRequest buildRequest() {
    WebRequest webRequest = new WebRequest();
    JSONObject jsonRequest = new JSONObject();
    JsonUtils.put(jsonRequest, "c", "msdk");
    JsonUtils.put(jsonRequest, "v", SdkVersion.getVersion());
    addMetricsToJson(jsonRequest, ad.getState());
    addMetricsToJson(jsonRequest, metrics);
    String metricsString = jsonRequest.toString();
    // Drops the first and last characters, the JSON braces, so only the key-value pairs are
    // encoded; e.g. {"c":"msdk"} becomes "c":"msdk" before encoding.
    String encodedValue = AdUtils.urlEncode(metricsString.substring(1, metricsString.length() - 1));
    // The ad id acts as the URL prefix, with the encoded metrics appended directly.
    String url = ad.getAdId() + encodedValue;
    // Clears the ad's state only after its metrics have been read into the URL.
    ad.resetState();
    webRequest.setUrl(url);
    return webRequest;
  }

  public final void setMetrics(AdStateTracker metrics) {
    this.metrics = metrics;
  }

  /**
   * True only when the ad exists, its id is non-null and non-empty, and the debug app id is
   * non-null and not "123".
   */
  public final boolean isValid() {
    boolean isValid = false;
    if (ad != null) {
        String adId = ad.getAdId();
        if (adId != null && !adId.equals("")) {
            String appId = AdContext.getInstance().getAdIdentityStore().getDebugAppId();
            if (appId != null && !appId.equals("123")) {
                isValid = true;
            }
        }
    }
    return isValid;
  }
}
