/*
 * Describes a ping request for the /ping path. It names itself SISPingRequest, reports the
 * SIS_LATENCY_PING latency type and returns the registration info it was built with. e() supplies
 * a parameter map with a single adId entry. f() returns no map, and a(JSONObject) ignores whatever
 * response it is given.
 */
package com.amazon.device.ads;

import java.util.HashMap;

import org.json.JSONObject;

final class SISPingRequest implements av {
    private static final bc LATENCY_TYPE = bc.SIS_LATENCY_PING;
    private final String adId;
    private final RegistrationInfo registrationInfo;

    public SISPingRequest(RegistrationInfo registrationInfo, String adId) {
        this.adId = adId;
        this.registrationInfo = registrationInfo;
    }

    @Override
    public final String a() {
        return "SISPingRequest";
    }

    @Override
    public final bc b() {
        return LATENCY_TYPE;
    }

    @Override
    public final String d() {
        return "/ping";
    }

    @Override
    public final RegistrationInfo c() {
        return this.registrationInfo;
    }

    @Override
    public final HashMap f() {
        return null;
    }

    @Override
    public final HashMap e() {
        HashMap paramsMap;
        // an.a is given the key debug.adid and the stored ad id, and its result is what goes into
        // the map; a null result makes e() log and return null instead of a map.
        String testAdId = an.a("debug.adid", this.adId);
        if(testAdId == null) {
            az.c("SISPingRequest", "AmazonDeviceId is null");
            paramsMap = null;
        } else {
            paramsMap = new HashMap();
            paramsMap.put("adId", testAdId);
        }

        return paramsMap;
    }

    @Override
    public final void a(JSONObject jsonObject) {
    }
}
