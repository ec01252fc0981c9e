// Stand-in for the Smaato SDK's ad view base (com.smaato.soma.BaseView). The ad service is not
// rebuilt and can't be reached: every load reports NO_AD_AVAILABLE to the listeners, so the
// CysaRio proxy rolls over to the placement's next network.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.internal.statemachine.BannerState;

import java.util.ArrayList;

public class BaseView extends View {
	private final AdSettings adSettings = new AdSettings();
	private final UserSettings userSettings = new UserSettings();
	private final BannerState bannerState = new BannerState();
	private final ArrayList<AdListenerInterface> listeners = new ArrayList<AdListenerInterface>();
	boolean scalingEnabled = true;

	public BaseView(Context context) {
		super(context);
	}

	public AdSettings getAdSettings() { return adSettings; }

	public UserSettings getUserSettings() { return userSettings; }

	public BannerState getBannerState() { return bannerState; }

	public void addAdListener(AdListenerInterface listener) { listeners.add(listener); }

	public void setScalingEnabled(boolean enabled) { scalingEnabled = enabled; }

	public void asyncLoadNewBanner() {
		final ReceivedBannerInterface banner = new ReceivedBannerInterface() {
			public ErrorCode getErrorCode() { return ErrorCode.NO_AD_AVAILABLE; }
			public String getErrorMessage() { return "ad space " + adSettings.adspaceId + " unreachable"; }
		};
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AdListenerInterface l : new ArrayList<AdListenerInterface>(listeners)) l.onReceiveAd(null, banner);
			}
		});
	}
}
