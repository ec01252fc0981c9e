package com.amazon.device.ads;

import java.util.HashMap;

/**
 * Base request with fixed name, latency type and path; e() builds the parameters every subclass
 * shares.
 */
abstract class dc implements av {
    private final AppInfo f;
    private final RegistrationInfo d;
    private final String c;
    private final bc b;
    private final String a;
    private final ao e;

    protected dc(String requestName, bc latencyType, String path, RegistrationInfo identity, ao deviceInfo, AppInfo appInfo) {
        this.a = requestName;
        this.b = latencyType;
        this.c = path;
        this.d = identity;
        this.e = deviceInfo;
        this.f = appInfo;
    }

    /**
     * Puts the pair only when value is non-null, so absent device data adds no key.
     */
    private static void a(HashMap params, String key, String value) {
        a(params, key, value, value != null);
    }

    /**
     * A false condition leaves the map unchanged.
     */
    private static void a(HashMap params, String key, String value, boolean condition) {
        if(condition) {
            params.put(key, value);
        }

    }

    @Override
    public final String a() {
        return this.a;
    }

    @Override
    public final bc b() {
        return this.b;
    }

    @Override
    public final String d() {
        return this.c;
    }

    @Override
    public final RegistrationInfo c() {
        return this.d;
    }

    @Override
    public final HashMap f() {
        return null;
    }

    @Override
    public HashMap e() {
        HashMap params = new HashMap();
        a(params, "dt", ao.a());
        a(params, "app", this.d.getAppName());
        a(params, "aud", this.d.getAuthDomain());
        a(params, "ua", Utils.getURLEncodedString(ao.r()));
        // The JSON text is URL-encoded as a whole; each value is inserted unescaped by
        // String.format.
        a(params, "dinfo", Utils.getURLEncodedString(String.format("{\"make\":\"%s\",\"model\":\"%s\",\"os\":\"%s\",\"osVersion\":\"%s\"}", new Object[]{ao.b(), ao.c(), ao.d(), ao.e()})));
        a(params, "pkg", Utils.getURLEncodedString(this.f.getPackageInfoJSONString()));
        a(params, "sha1_mac", this.e.f());
        a(params, "sha1_serial", this.e.h());
        a(params, "sha1_udid", this.e.j());
        // The bad-value flags appear only when set, always with the value "true"; otherwise the
        // key is omitted.
        a(params, "badMac", "true", this.e.g());
        a(params, "badSerial", "true", this.e.i());
        a(params, "badUdid", "true", this.e.l());
        String referrer = Settings.a().a("referrer", (String)null);
        if(referrer != null) {
            a(params, "referrer", referrer);
        }

        return params;
    }
}
