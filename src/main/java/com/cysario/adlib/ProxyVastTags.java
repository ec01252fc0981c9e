/*
 * Serves VAST tag ads through a WebView. The three-argument constructor creates a non-focusable
 * VastWebView with JavaScript, DOM storage, app cache and database enabled, and attaches client
 * and chrome-client objects built with this proxy; the two-argument constructor creates no view.
 * requestAd logs, broadcasts and tracks the request, then appends app and device fields to a fixed
 * tag URL through addParam and loads the result. Interstitial calls do nothing here, and
 * isInterstitialReady is always false.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ProxyVastTags extends BaseAdProxy {
    
    private WebView mAdView;
    private static int instanceId = 0;
    private String _tag;
    
    public ProxyVastTags(Activity activity, AdPlacement placement) {
        super(activity, placement);
    }

    public ProxyVastTags(Context context, AdPlacement placement, AdView view) {
        super(context, placement, view);
        instanceId++;
        mAdView = new VastWebView(this, context);
        mAdView.setFocusable(false);
        mAdView.setFocusableInTouchMode(false);
        mAdView.getSettings().setJavaScriptEnabled(true);
        mAdView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        mAdView.getSettings().setDomStorageEnabled(true);
        mAdView.getSettings().setAppCacheEnabled(true);
        mAdView.getSettings().setDatabaseEnabled(true);
        mAdView.setWebViewClient(new VastWebViewClient(this));
        mAdView.setWebChromeClient(new VastWebChromeClient(this));
    }

    @Override
    protected String TAG() {
        if (_tag == null) {
            _tag = "ProxyVastTags-" + instanceId;
        }
        return _tag;
    }
    
    /**
     * Adds "&" unless the builder is empty or ends in '?'; only the value is URL-encoded, so "A B"
     * becomes "A+B", while the name is appended as given.
     */
    protected void addParam(StringBuilder builder, String name, String value) {
        if (builder.length() > 0) {
            if (builder.charAt(builder.length() - 1) != '?') {
                builder.append("&");
            }
        }
        builder.append(name);
        builder.append("=");
        try {
            // "UTF8" is an accepted alias of UTF-8; if encoding failed, the pair would stay as
            // "name=" with no value.
            builder.append(URLEncoder.encode(value, "UTF8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void destroy() {
        AdLog.debug(TAG(), "destroy");
        // Only the reference is dropped; afterwards getProxiedView returns null, invalidate does
        // nothing, and the load in requestAd throws into its catch.
        if (mAdView != null) {
            mAdView = null;
        }
    }

    @Override
    public void displayInterstitial(Activity activity) {
    }

    @Override
    public View getProxiedView() {
        return mAdView;
    }

    @Override
    public void invalidate() {
        if (mAdView != null) {
            mAdView.invalidate();
        }
    }
    
    @Override
    public boolean isInterstitialReady() {
        return false;
    }

    @Override
    public void requestAd(HashMap params) {
        AdLog.debug(TAG(), "requestAd");
        try {
        if (AdLog.getInstance().isLoggable(Log.INFO)) {
            String siteid = mAdPlacement.getSiteid();
            AdLog.debug(TAG(), "siteid=" + siteid);
        }

        logTargetParams(params);
        mAdPlacement.sendBroadcast(getContext(), "com.cysario.adlib.adview.requested", null);
        AdEventTracker.track(getContext(), mAdPlacement, "request", params, null);
        // The base already holds '?' and one parameter, so every addParam call below prefixes "&",
        // giving "...VPI=MP4&app[id]=...".
        StringBuilder builder = new StringBuilder("http://search.spotxchange.com/vast/2.00/YOUR_CHANNEL_ID?VPI=MP4");
        String appid = "12345";
        addParam(builder, "app[id]", appid);
        addParam(builder, "app[name]", AppPrefs.getString(getContext(), "ads-product-name", ""));
        addParam(builder, "app[version]", DensityUtil.getAppVersion(getContext()));
        addParam(builder, "app[dpidsha1]", DensityUtil.getDpidSha1(getContext()));
        // Do-not-track and connection type are sent as the constant "0".
        String dnt = "0";
        addParam(builder, "device[dnt]", dnt);
        String connectiontype = "0";
        addParam(builder, "device[connectiontype]", connectiontype);
        addParam(builder, "app[didsha1]", DensityUtil.getDidSha1(getContext()));
        addParam(builder, "device[os]", "android");
        addParam(builder, "device[osv]", android.os.Build.VERSION.RELEASE);
        addParam(builder, "device[make]", android.os.Build.MANUFACTURER);
        addParam(builder, "device[model]", android.os.Build.MODEL);
        addParam(builder, "device[devicetype]", "1");
        // The full URL is logged through warn, outside the INFO check above.
        AdLog.warn(TAG(), "url=" + builder.toString());
        mAdView.loadUrl(builder.toString());

        } catch(Throwable t) {
            TAG();
            AdLog.printStackTrace(t);
        }
        
    }

    @Override
    public void requestInterstitial(Activity activity, HashMap params) {
        AdLog.debug(TAG(), "requestInterstitial");
    }

    @Override
    public void startActivity(Activity activity) {
    }

    @Override
    public void stopActivity(Activity activity) {
    }

}
