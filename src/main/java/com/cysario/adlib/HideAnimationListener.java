/*
 * Ends an upward collapse of a closed ad by hiding the view and zeroing its layout height, so it
 * takes up no space afterwards.
 */
package com.cysario.adlib;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener extends BaseAnimationListener {

	final AdCloseListener closeListener;

	HideAnimationListener(AdCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public final void onAnimationEnd(Animation animation) {
		closeListener.view.setVisibility(View.INVISIBLE);
		closeListener.view.getLayoutParams().height = 0;
	}

}
