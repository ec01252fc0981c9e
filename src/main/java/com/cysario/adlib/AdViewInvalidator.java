/*
 * Wraps a View.invalidate call on owner.owner.mAdView in a Runnable so it can be posted to the UI
 * thread, where Android requires invalidation to happen.
 */
package com.cysario.adlib;

// Invalidates the ad view of the owner's proxy
    final class AdViewInvalidator implements Runnable
    {
    	final AdViewCallback owner;

        AdViewInvalidator(AdViewCallback owner) {
        	this.owner = owner;
		}
        
		public final void run() {
        	this.owner.owner.mAdView.invalidate();
        }
    }
