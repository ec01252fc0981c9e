/*
 * Background task that runs an ad loader's loading off the main thread, then posts a runnable to
 * the main looper so the loader delivers its result there.
 */
package com.amazon.device.ads;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

final class AdLoaderTask extends AsyncTask {
  
  private AdLoaderTask() {

  }
  
  AdLoaderTask(byte b) {
    this();
  }
  
  protected final Object doInBackground(Object[] params) {
    AdLoader loader;
    // Only the first element is read, and params must be an AdLoader array for this cast to
    // succeed.
    loader = ((AdLoader[]) params)[0];
    loader.loadInBackground();
    return loader;
  }
  
  protected final void onPostExecute(Object result) {
    AdLoader loader;
    loader = (AdLoader) result;
    // Posting defers delivery to a later main-thread message instead of running it inside
    // onPostExecute.
    new Handler(Looper.getMainLooper()).post(new AdLoadResultRunnable(this, loader));
  }
}
