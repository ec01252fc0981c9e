// Stand-in for the Smaato SDK's banner (com.smaato.soma.BannerView); see BaseView.
package com.smaato.soma;

import android.content.Context;

public class BannerView extends BaseView {
	BannerStateListener stateListener;

	public BannerView(Context context) {
		super(context);
	}

	public void setBannerStateListener(BannerStateListener listener) { stateListener = listener; }
}
