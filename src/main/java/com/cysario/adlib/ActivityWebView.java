package com.cysario.adlib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

final class ActivityWebView extends WebView{

	final AdActivity adActivity;

	public ActivityWebView(AdActivity activity, Context context) {
		super(context);
		adActivity = activity;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Each touch-down keeps the nav actions visible until 3000 ms after the latest touch.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(adActivity.navactions.getVisibility() == View.GONE) {
				// if not already showing then show the nav actions
				adActivity.mHandler.post(adActivity.mShowNavActionsRunnable);
				// post the hide runnable
				adActivity.mHandler.postDelayed(adActivity.mHideNavActionsRunnable, 3000);
			} else {
				// remove and re-post the hide runnable for the already showing nav actions.
				adActivity.mHandler.removeCallbacks(adActivity.mHideNavActionsRunnable);
				adActivity.mHandler.postDelayed(adActivity.mHideNavActionsRunnable, 3000);
			}
			break;
		}
		// Always passed on to WebView, so the page still gets every touch.
		return super.onTouchEvent(event);
	}
}
