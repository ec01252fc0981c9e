/*
 * Runnable that reports a load failure and its error to the controller's listener, then passes the
 * stored flag to the controller's failed-load handling.
 */
package com.amazon.device.ads;

final class AdFailedToLoadRunnable implements Runnable {
  final AdController owner;
  final AdError error;
  final boolean flag;
  
  AdFailedToLoadRunnable(AdController controller, AdError loadError, boolean flagValue) {
    owner = controller;
    error = loadError;
    flag = flagValue;
  }

  public final void run() {
    owner.listener.onAdFailedToLoad(owner.adView, error);
    // Runs after the listener call, so the listener sees the failure before finishFailedLoad does.
    AdController.finishFailedLoad(owner, flag);
  }
}
