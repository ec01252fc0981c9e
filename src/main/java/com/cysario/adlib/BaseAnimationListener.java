package com.cysario.adlib;

import android.view.animation.Animation;

/**
 * Animation listener that ignores start and repeat; subclasses act on the end.
 */
abstract class BaseAnimationListener implements Animation.AnimationListener {
	public void onAnimationStart(Animation animation) {}
	public void onAnimationRepeat(Animation animation) {}
}
