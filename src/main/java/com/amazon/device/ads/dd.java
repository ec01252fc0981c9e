package com.amazon.device.ads;

import org.json.JSONObject;

final class dd extends dc {
    private static final bc a = bc.SIS_LATENCY_REGISTER;
    private final RegistrationInfo b;

    public dd(RegistrationInfo identity, ao deviceInfo, AppInfo appInfo) {
        // Registration request sent to /generate_did with the register latency type.
        super("SISGenerateDIDRequest", a, "/generate_did", identity, deviceInfo, appInfo);
        this.b = identity;
    }

    @Override
    public final void a(JSONObject jsonObject) {
        // A missing key yields "", which the length check treats like an empty id, so the stored
        // id stays as it was.
        String adId = jsonObject.optString("adId", "");
        if(adId.length() > 0) {
            this.b.setAdId(adId);
        }

    }
}
