/*
 * Implements LocationListener with an empty CM_SetLocation, so any location passed to it is
 * dropped.
 */
package com.dallenia.app.ads;

import android.location.Location;

import com.lanrerex.app.customui.LocationListener;

public class SM_CysaRioRequest implements LocationListener {
    @Override
    public void CM_SetLocation(Location location) {
    }


    public SM_CysaRioRequest() {

    }
}
