package com.amazon.device.ads;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Ping request to /ping carrying only the ad id, not the shared device parameters.
 */
final class de implements av {
    private static final bc a = bc.SIS_LATENCY_PING;
    private final String b;
    private final RegistrationInfo c;

    public de(RegistrationInfo identity, String adId) {
        this.b = adId;
        this.c = identity;
    }

    @Override
    public final String a() {
        return "SISPingRequest";
    }

    @Override
    public final bc b() {
        return a;
    }

    @Override
    public final String d() {
        return "/ping";
    }

    @Override
    public final RegistrationInfo c() {
        return this.c;
    }

    @Override
    public final HashMap f() {
        return null;
    }

    @Override
    public final HashMap e() {
        HashMap paramsMap;
        // The debug override is applied before the null check, so either source may supply the id.
        String testAdId = an.a("debug.adid", this.b);
        if(testAdId == null) {
            az.c("SISPingRequest", "AmazonDeviceId is null");
            // A null map is returned, not an empty one, when no id is available.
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
