/*
 * Runnable that asks an ad loader to deliver its result when run, keeping a reference to the task
 * that posted it.
 */
package com.amazon.device.ads;

final class AdLoadResultRunnable implements Runnable {
  final AdLoaderTask task;
  final AdLoader loader;
  
  AdLoadResultRunnable(AdLoaderTask loaderTask, AdLoader loader) {
    task = loaderTask;
    this.loader = loader;
  }

  public final void run() {
    loader.deliverResult();
  }
}
