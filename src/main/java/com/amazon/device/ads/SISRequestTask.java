/*
 * Runs one request runner on a background thread: doInBackground casts its params to di[] and
 * takes the first element, calls b() on it, then calls onSISCallComplete on the runner's callback
 * if there is one.
 */
package com.amazon.device.ads;

import android.os.AsyncTask;

final class SISRequestTask extends AsyncTask {
    private SISRequestTask() {
    }

    SISRequestTask(byte ignored) {
        this();
    }

    @Override
	public final Object doInBackground(Object[] requestRunners) {
        di requestRunner = ((di[])requestRunners)[0];
        requestRunner.b();
        aw callback = requestRunner.c();
        if(callback != null) {
            callback.onSISCallComplete();
        }

        return null;
    }
}
