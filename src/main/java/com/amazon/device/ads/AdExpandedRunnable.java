/*
 * Runnable that reports the owning controller's ad view as expanded to that controller's listener.
 */
package com.amazon.device.ads;

final class AdExpandedRunnable implements Runnable {
  final AdController owner;
  
  AdExpandedRunnable(AdController controller) {
    owner = controller;
  }

  public final void run() {
    owner.listener.onAdExpanded(owner.adView);
  }
}
