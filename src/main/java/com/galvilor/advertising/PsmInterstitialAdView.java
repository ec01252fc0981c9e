/*
 * Shows a PsmAdView inside a translucent dialog with no title bar and a close button. The
 * constructor makes the dialog the ad's notification listener and sets its placement type to
 * inline. onImpression sets the shared manager's expanded flag, and closeDialog (from the close
 * button or back) clears it; while the flag is set, AdContentFetchTask discards refreshed content.
 * showAd sizes the window to a square based on the screen's shorter side.
 */
package com.galvilor.advertising;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class PsmInterstitialAdView extends Dialog implements IPsmNotificiation {
	private PsmAdView    adView;
	private Context		 dialogContext;
	
	  /**
	   * Field initializers run before the constructor body, so this listener refers to the dialog
	   * from the very start.
	   */
	  private View.OnClickListener closeHandler = new DialogCloseClickListener(this);
	
	  RelativeLayout.LayoutParams layparams;
	  
	public PsmInterstitialAdView(Context context, PsmAdView contentView){
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		dialogContext = context;
		adView        = contentView;
		// This replaces any listener the ad view already had, so the application's own callbacks
		// for this view stop being called.
		adView.setNotification(this);
		adView.setPlacementType("inline");
	}
	
	final void closeDialog(){
		this.dismiss();
		PsmAdManager adManager = PsmAdManager.getInstance();
		adManager.setIsExpanded(false);
	}
	
	@Override
	public void onBackPressed() {
		closeDialog();
	}
	
	/**
	 * shows interstitial dialog with banner ad with id passed in adSpaceId
	 * @param context calling context. Where the interstitial should be triggered from.
	 * @param adSpaceId id of the adspace to load the ad.
	 * 
	 */
	public static void showAd(Context context , String adSpaceId){
		PsmAdView adView = new PsmAdView(context);
		adView.setAdSpaceId(adSpaceId);
		PsmInterstitialAdView interstitialView = new PsmInterstitialAdView(context,adView);
		interstitialView.showAd();
	}
	
	/**
	 * Returning false lets PsmWebViewClient go on to handle the clicked link itself.
	 */
	@Override
	public boolean onClick(IPsmAd ad, String targetUrl) {
		return false;
	}

	@Override
	public void onError(IPsmAd ad, String message) {
		
	}

	@Override
	public void onImpression(IPsmAd ad) {
		PsmAdManager adManager = PsmAdManager.getInstance();
		
		// The flag stays set until closeDialog clears it.
		adManager.setIsExpanded(true);
	}

	@Override
	public void onRequest(IPsmAd ad) {
		
	}
	
	/**
	 * shows interstitial view auto adjusted to size of the screen
	 */
	public void showAd(){
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The square uses the shorter side: a 1280x720 screen gives a 720x720 dialog.
		if (width>height) {
			showAd(height,height);
		} else {
			showAd(width,width);
		}
	} 
	
	/**
	 * shows interstitial view with height and width passed in params. 
	 * @param height
	 * @param width
	 */
	public void showAd(int height,int width){
    	// A fresh LayoutParams replaces all of the window's attributes, not only its width and
    	// height.
    	WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = width;
    	layoutParams.height = height;
    	this.getWindow().setAttributes(layoutParams);
    	
    	RelativeLayout.LayoutParams closebtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	closebtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	
    	Button closeButton = P.getCloseButton("false", dialogContext);
    	closeButton.setOnClickListener(this.closeHandler);
    	
		RelativeLayout layout = new RelativeLayout(this.getContext());
		layout.setBackgroundColor(Color.TRANSPARENT);
		// addView throws if adView already has a parent, so this overload can succeed only once
		// per dialog.
		layout.addView(adView);
		layout.addView(closeButton, closebtParams);
		this.setContentView(layout);
		this.show();
    }	

	
}
