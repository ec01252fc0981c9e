/*
 * Background task that fetches a JSON array from w.a(). If the array is present, it builds a df
 * request from the registration's c field, its ad id and the array, and runs it through a di
 * runner's a(). A null array means no request runs.
 */
package com.amazon.device.ads;

import android.os.AsyncTask;

import org.json.JSONArray;

final class dh extends AsyncTask {
    final SISRegistration registration;

    dh(SISRegistration registration) {
        this.registration = registration;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        JSONArray jsonArray = w.a();
        if(jsonArray != null) {
            df jsonRequest = new df(this.registration.c, this.registration.c.getAdId(), jsonArray);
            di requestRunner = new di(jsonRequest);
            requestRunner.a();
        }

        return null;
    }
}
