/*
 * Ends the downward collapse started on close by hiding the ad view and zeroing its layout height,
 * the same as the upward case.
 */
package com.cysario.adlib;

import android.view.View;
import android.view.animation.Animation;

final class ShowAnimationListener extends BaseAnimationListener {

	final AdCloseListener closeListener;

	ShowAnimationListener(AdCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public final void onAnimationEnd(Animation animation) {
		closeListener.view.setVisibility(View.INVISIBLE);
		closeListener.view.getLayoutParams().height = 0;
	}

}
