package com.amazon.device.ads;

import android.os.AsyncTask;

import org.json.JSONArray;

final class dh extends AsyncTask {
    final SISRegistration a;

    dh(SISRegistration registration) {
        this.a = registration;
    }

    /**
     * Does nothing when w.a() returns null.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        JSONArray jsonArray = w.a();
        if(jsonArray != null) {
            // Sent with the current ad id, which may be null.
            df jsonRequest = new df(this.a.c, this.a.c.getAdId(), jsonArray);
            di requestRunner = new di(jsonRequest);
            requestRunner.a();
        }

        return null;
    }
}
