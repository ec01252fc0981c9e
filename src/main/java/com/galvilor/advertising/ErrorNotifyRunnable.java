/*
 * Carries a message to the ad view listener's onError, so the callback can be posted to another
 * thread as a Runnable.
 */
package com.galvilor.advertising;

final class ErrorNotifyRunnable implements Runnable {
    private final PsmAdView adView;
    private final String    message;
// ----------------------------------------------------------------------------------------------------------
    ErrorNotifyRunnable(PsmAdView adView, String message) {
        this.adView = adView;
        this.message = message;
    }
// ----------------------------------------------------------------------------------------------------------
    @Override
    public final void run() {
        // There is no null check here, so the view must have a notification listener when this
        // runs.
        adView.getNotification().onError(adView, message);
    }
// ----------------------------------------------------------------------------------------------------------
}
