/*
 * Runnable that reports the owning controller's ad view as collapsed to that controller's
 * listener.
 */
package com.amazon.device.ads;

final class AdCollapsedRunnable implements Runnable {
  final AdController owner;
  
  AdCollapsedRunnable(AdController controller) {
    owner = controller;
  }

  public final void run() {
    owner.listener.onAdCollapsed(owner.adView);
  }
}
