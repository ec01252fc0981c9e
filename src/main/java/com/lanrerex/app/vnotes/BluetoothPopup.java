/*
 * Wraps one Android Toast with a custom title-and-message view, places it near the bottom of the
 * screen and keeps its own visibility clock. setContent must run before either show method,
 * because the Toast is created without a view and gets one only there. Each show method does
 * nothing when VnoteManager reports no current activity. Otherwise it records the show time, which
 * isVisible compares with the duration and cancel resets.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lanrerex.app.customui.CustomToastView;

public final class BluetoothPopup {
	/**
	 * Shared by all instances and never changed here, so every popup counts 6000 ms whatever
	 * Toast.LENGTH_LONG lasts on the device.
	 */
	private static int defaultDuration = 6000;

	/**
	 * Stays zero until the first successful show, so isVisible is false before then.
	 */
	private long lastShownTime;
	private int duration;

	private Context context;
	private Toast toast;

	private CustomToastView toastView;

	public BluetoothPopup(Context paramContext) {
		this.context = paramContext;
		this.duration = defaultDuration;

		this.toastView = new CustomToastView(this.context);

		this.toast = new Toast(this.context);
	}

	public final void showAt(int paramInt) {
		Log.d("CM_VnotesToastTrigger", " mDuration = " + this.duration);
		VnoteManager.getInstance();
		if (VnoteManager.getCurrentActivity() != null) {
			this.toast.setDuration(Toast.LENGTH_LONG);
			// paramInt is the y offset from the bottom.
			this.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, paramInt);
			this.toast.show();
			this.lastShownTime = System.currentTimeMillis();
		}
	}

	public final void showMessage(Context paramContext, String paramString) {
		setContent(paramContext.getString(R.string.app_name), paramString);
	}

	public final void setContent(String paramString1,
			String paramString2) {

		// Resets the visibility window for the new content; no other code shown here sets duration
		// to anything else.
		this.duration = defaultDuration;

		this.toastView.setMessage(paramString2);
		this.toastView.setTitle(paramString1);
		this.toast.setView(this.toastView);
	}

	public final boolean isVisible() {
		// For example, a toast shown at t=10000 reports visible while the clock is below 16000.
		return System.currentTimeMillis() < this.lastShownTime + this.duration;
	}

	public final void showAtDefault() {
		Log.d("CM_VnotesToastTrigger", " mDuration = " + this.duration);
		VnoteManager.getInstance();
		Activity localActivity = VnoteManager.getCurrentActivity();
		if (localActivity != null) {
			this.toast.setDuration(Toast.LENGTH_LONG);

			// in portrait on API 14+ keep the toast clear of the action bar
			if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					&& (localActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					&& (localActivity.getActionBar() != null)){
										
				// The y offset is measured up from the bottom edge and equals the action bar's
				// current height in pixels.
				int actionBarHeight = localActivity.getActionBar().getHeight();
				
				this.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, actionBarHeight);
			}else{
				
				this.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
			this.toast.show();	
			this.lastShownTime = System.currentTimeMillis();
		}
	}

	public final void cancel() {
		// Zeroing the show time makes isVisible false at once, before the system finishes hiding
		// the toast.
		this.lastShownTime = 0L;
		this.toast.cancel();
	}
}
