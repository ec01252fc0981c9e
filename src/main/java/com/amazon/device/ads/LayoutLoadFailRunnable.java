/*
 * Runnable that, when run, has the ad layout fail its load if its layout pass has not run yet.
 */
package com.amazon.device.ads;

final class LayoutLoadFailRunnable implements Runnable {
  final AdLayout layout;
  
  LayoutLoadFailRunnable(AdLayout adLayout) {
    layout = adLayout;
  }

  public final void run() {
    layout.failLoadIfLayoutHasNotRun();
  }
}
