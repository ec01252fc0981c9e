package com.amazon.device.ads;

import java.util.HashMap;

/**
 * Base request with fixed name, latency type and path; e() builds the parameters every subclass
 * shares.
 */
abstract class SISDeviceRequest implements av {
    private final AppInfo appInfo;
    private final RegistrationInfo registrationInfo;
    private final String path;
    private final bc latencyType;
    private final String requestName;
    private final ao deviceInfo;

    protected SISDeviceRequest(String requestName, bc latencyType, String path, RegistrationInfo registrationInfo, ao deviceInfo, AppInfo appInfo) {
        this.requestName = requestName;
        this.latencyType = latencyType;
        this.path = path;
        this.registrationInfo = registrationInfo;
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
    }

    /**
     * Puts the pair only when value is non-null, so absent device data adds no key.
     */
    private static void putIfNotNull(HashMap params, String key, String value) {
        putIfTrue(params, key, value, value != null);
    }

    /**
     * A false condition leaves the map unchanged.
     */
    private static void putIfTrue(HashMap params, String key, String value, boolean condition) {
        if(condition) {
            params.put(key, value);
        }

    }

    @Override
    public final String a() {
        return this.requestName;
    }

    @Override
    public final bc b() {
        return this.latencyType;
    }

    @Override
    public final String d() {
        return this.path;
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
    public HashMap e() {
        HashMap params = new HashMap();
        putIfNotNull(params, "dt", ao.a());
        putIfNotNull(params, "app", this.registrationInfo.getAppName());
        putIfNotNull(params, "aud", this.registrationInfo.getAuthDomain());
        putIfNotNull(params, "ua", Utils.getURLEncodedString(ao.r()));
        // The JSON text is URL-encoded as a whole; each value is inserted unescaped by
        // String.format.
        putIfNotNull(params, "dinfo", Utils.getURLEncodedString(String.format("{\"make\":\"%s\",\"model\":\"%s\",\"os\":\"%s\",\"osVersion\":\"%s\"}", new Object[]{ao.b(), ao.c(), ao.d(), ao.e()})));
        putIfNotNull(params, "pkg", Utils.getURLEncodedString(this.appInfo.getPackageInfoJSONString()));
        putIfNotNull(params, "sha1_mac", this.deviceInfo.f());
        putIfNotNull(params, "sha1_serial", this.deviceInfo.h());
        putIfNotNull(params, "sha1_udid", this.deviceInfo.j());
        // The bad-value flags appear only when set, always with the value "true"; otherwise the
        // key is omitted.
        putIfTrue(params, "badMac", "true", this.deviceInfo.g());
        putIfTrue(params, "badSerial", "true", this.deviceInfo.i());
        putIfTrue(params, "badUdid", "true", this.deviceInfo.l());
        String referrer = Settings.a().a("referrer", (String)null);
        if(referrer != null) {
            putIfNotNull(params, "referrer", referrer);
        }

        return params;
    }
}
