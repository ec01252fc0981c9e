/*
 * Wraps DoubleClick for Publishers banner and interstitial ads behind the BaseAdProxy interface.
 * requestAd turns the targeting map into an AdRequest and network extras. On its first call it
 * builds the DfpAdView from the ADSIZES sizes and ad unit, and on every call it loads an ad with
 * the banner listener. requestInterstitial builds a new InterstitialAd on each call.
 * displayInterstitial shows it once it has loaded and the placement is not paused, then resets
 * interstitial pacing. The tallest parsed size becomes the height that getHeight reports.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.InterstitialAd;
import com.google.ads.doubleclick.DfpAdView;
import com.google.ads.doubleclick.DfpExtras;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class ProxyDfpAdView extends BaseAdProxy  {
	/**
	 * Counts instances made with the three-argument constructor; TAG() uses the count as it stands
	 * at the first TAG() call.
	 */
	private static int instanceId = 0;
	/**
	 * Tallest requested size in pixels, set while ADSIZES is parsed; zero makes getHeight fall
	 * back to the base height.
	 */
	private int mAdHeight = 0;
	DfpAdView mAdView;
	/**
	 * Time in milliseconds when an interstitial was last shown.
	 */
	long interstitial_displayed=0;
	private InterstitialAd interstitial;
	private AdListener mDfpAdListener= new DfpBannerListener(this);
	AdListener mDfpInterstitialListener= new DfpInterstitialListener(this);
	private String _tag;
	
	public ProxyDfpAdView(Activity activity, AdPlacement placement) {
		super(activity, placement);
	}

	public ProxyDfpAdView(Context context, AdPlacement placement, AdView publicView) {
		super(context, placement, publicView);
		instanceId++;
	}
	
	@SuppressWarnings("deprecation")
	private int getScreenHeightInDp() {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		// Pixels divided by density give dp, truncated: 1920 px at density 3.0 gives 640.
		int height = (int) (displayMetrics.heightPixels / displayMetrics.density);
		return height;
	}
	
	@SuppressWarnings("deprecation")
	private int getScreenWidthInDp() {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		return (int) (displayMetrics.widthPixels / displayMetrics.density);
	}
	
	@Override
	protected String TAG() { 
		if (_tag==null)
			_tag="ProxyDfpAdView-"+instanceId; 
		return _tag; 
	}
	
	@Override
	public void destroy() {
		AdLog.debug(TAG(), "destroy");
		if (mAdView!=null) {
			mAdView.destroy();
			mAdView=null;
		}
	}
	
	@Override
	public void displayInterstitial(Activity activity) {
		try {
			activityRef=new SoftReference<Activity>(activity);
			// Shows only a loaded interstitial on an unpaused placement; otherwise the loaded ad
			// is kept for a later call.
			if (interstitial!=null && interstitial.isReady()) {
				if (mAdPlacement.ispaused_until(activity)) {
					if (AdLog.getInstance().isLoggable(Log.INFO)) 
						AdLog.info(TAG(), "mAdPlacement.ispaused_until() is true");
				} else {
					interstitial.show();
					interstitial_displayed=System.currentTimeMillis();
					mInterstitialRequested=false;
					// After a show, a new requestInterstitial is needed before isInterstitialReady
					// can return true again.
					interstitial=null;
					// With a reset value, PlacementManager resets interstitials under that value;
					// without one, only this placement's timer restarts from now.
					String reset=mAdPlacement.getReset();
					if (reset!=null) {
						PlacementManager.getInstance().resetInterstitials(getContext(), reset);
					} else {
						mAdPlacement.reset(getContext(), System.currentTimeMillis());
					}
				}
			}
		} catch (Throwable e) {
			TAG();
			AdLog.logException(e);
		}
	}
	
	@Override
	public int getHeight() {
		return (mAdHeight!=0)?mAdHeight:super.getHeight();
	}
	
	@Override
	public View getProxiedView() { return mAdView; }
	
	@Override
	public void invalidate() {
		if(mAdView!=null)	mAdView.invalidate();
	}
	
	@Override
	public boolean isInterstitialReady() {
		boolean bResult=false;
		if (interstitial!=null) {
			bResult=interstitial.isReady();
			AdLog.debug(TAG(), "isInterstitialReady "+bResult);
			if (!bResult) logPermissionCheck(getContext());
		} else {
			AdLog.error(TAG(), "isInterstitialReady, interstitial==null");
		}
		return bResult;
	}
	
	@Override
	public void requestAd(HashMap<String, String> targets) {
		AdLog.debug(TAG(), "requestAd");
		DfpExtras extras=new DfpExtras();
		String adunit=mAdPlacement.getSiteid();
		String adsizes=null;
		// Both names refer to the caller's map, so changes to it are visible to the caller.
		HashMap<String, String> request_extras=targets;
		if (request_extras!=null) {
			for(String key: request_extras.keySet() ) {
				String value=request_extras.get(key);
				if (value==null || value.length()<=0) continue;
				request_extras.put(key, value);
				// ADUNITID overrides the site id and ADSIZES is kept for size parsing; each other
				// non-empty key becomes a network extra, and null or empty values are skipped.
				if (key.equals("ADUNITID")) adunit=value;
				else if (key.equals("ADSIZES")) {adsizes=value;mAdHeight=0;
				} else extras.addExtra(key, value);			
			}
		}
		AdRequest adrequest=new AdRequest();
		GeoFix fix=LocationProvider.getGeoFix(getContext());
		if (fix!=null) {
			// The geo fix goes into targets so that logTargetParams and the event tracker below
			// include it.
			targets.put("GEOLOCATION", fix.toString());
			adrequest.setLocation(fix.getLocation());
		}
		if (targets.containsKey("GENDER")) {
			// Matches on the first letter, ignoring case: "Male" gives MALE and "f" gives FEMALE;
			// any other value leaves gender unset.
			String g=targets.get("GENDER").toLowerCase();
			if (g.startsWith("m"))
				adrequest.setGender(AdRequest.Gender.MALE);
			else if (g.startsWith("f"))
				adrequest.setGender(AdRequest.Gender.FEMALE);
		}
		// Later ADSIZES or ADUNITID values therefore don't change the view; mAdHeight, cleared
		// above, is not recomputed, so getHeight uses the base height.
		if (mAdView==null) {	// the DfpAdView is only created once
			ArrayList<AdSize> sizes=new ArrayList<AdSize>();
			if(adsizes!=null) {	
				try {
					// Parses "320x50, 300x250" by splitting each entry at its first 'x', which
					// sets mAdHeight to dpToPx(250). Entries without an 'x' or with a zero side
					// are skipped. A non-numeric side jumps to the catch and keeps the sizes
					// parsed so far.
					for(String adsize: adsizes.split(",")) {
						adsize=adsize.trim();
						int pos=adsize.indexOf('x');
						if (pos==-1) continue;
						String swidth=adsize.substring(0, pos);
						String sheight=adsize.substring(pos+1);
						int width=Integer.parseInt(swidth);
						int height=Integer.parseInt(sheight);
						if (width==0||height==0) continue;
						AdLog.debug(TAG(), "adding size="+adsize);
						if (DensityUtil.dpToPx((double) height)>mAdHeight) mAdHeight=DensityUtil.dpToPx((double) height);
						sizes.add(new AdSize(width,height));
					}
				} catch (Exception e) {
					TAG();
					AdLog.logException(e);
				}
			} else sizes.add(AdSize.BANNER);
			AdSize tsizes[]=new AdSize[sizes.size()];
			int i=0;
			for(AdSize size: sizes) tsizes[i++]=size;
			// Needs the context to be an Activity, or the cast throws.
			mAdView=new DfpAdView((Activity)getContext(), tsizes, adunit);
		}
		if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.debug(TAG(), "siteid="+adunit);
		logTargetParams(targets);
		mAdPlacement.sendBroadcast(getContext(), "com.cysario.adlib.adview.requested", null);
		AdEventTracker.trackEvent(getContext(), mAdPlacement, "request", targets, null);
		adrequest.setNetworkExtras(extras);
		mAdView.setAdListener(mDfpAdListener);
		mAdView.loadAd(adrequest);
	}
	
	@Override
	public void requestInterstitial(Activity activity, HashMap<String, String> targets) {
		AdLog.debug(TAG(), "requestInterstitial");
		try {
			activityRef=new SoftReference<Activity>(activity);
			mInterstitialRequested=true;
			GeoFix fix=LocationProvider.getGeoFix(activity);
			DfpExtras extras=new DfpExtras();
			HashMap<String, String> request_extras=targets;
			String adunit=mAdPlacement.getSiteid();
			for(String key: request_extras.keySet() ) {
				String value=request_extras.get(key);
				if (value==null || value.length()<=0) continue;
				AdLog.verbose(TAG(), key+"="+value);
				request_extras.put(key, value);
				if (key.equals("ADUNITID")) 
					adunit=value;
				else
					extras.addExtra(key, value);
			}
			if (AdLog.getInstance().isLoggable(Log.INFO)) 
				AdLog.debug(TAG(), "siteid="+adunit);
			// A new InterstitialAd replaces any earlier one on each request, shown or not.
			interstitial = new InterstitialAd((Activity)activity, adunit);
			interstitial.setAdListener(mDfpInterstitialListener);
			AdRequest adrequest=new AdRequest();
			// Screen width and height in dp are sent as network extras.
			extras.addExtra("screenWidth", getScreenWidthInDp());
			extras.addExtra("screenHeight", getScreenHeightInDp());
			if (fix!=null) {
				Location loc=new Location("");
				// Latitude and longitude come from strings; text that does not parse throws, and
				// the catch below ends the request.
				loc.setLatitude(Double.parseDouble(fix.getLatitude()));
				loc.setLongitude(Double.parseDouble(fix.getLongitude()));
				adrequest.setLocation(loc);
			}
			HashMap<String, String> prefs;
			prefs=AppPrefs.getParams(activity, "dfp");
			// Stored "dfp" preferences are copied into the caller's targets map and overwrite keys
			// with the same name.
			for(String key: prefs.keySet()) {
				String value=prefs.get(key);
				if (value==null || value.length()<=0)  continue;
				AdLog.verbose(TAG(), key+"="+value);
				targets.put(key, value);
			}
			adrequest.setNetworkExtras(extras);
			interstitial.loadAd(adrequest);
			mInterstitialRequested=true;
		} catch (Throwable e) {
			TAG();
			AdLog.logException(e);
		}
	}

	@Override
	public void startActivity(Activity activity) {
	}

	@Override
	public void stopActivity(Activity activity) {
	}

}
