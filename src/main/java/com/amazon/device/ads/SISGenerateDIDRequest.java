package com.amazon.device.ads;

import org.json.JSONObject;

final class SISGenerateDIDRequest extends SISDeviceRequest {
    private static final bc LATENCY_TYPE = bc.SIS_LATENCY_REGISTER;
    private final RegistrationInfo registrationInfo;

    public SISGenerateDIDRequest(RegistrationInfo registrationInfo, ao deviceInfo, AppInfo appInfo) {
        // Registration request sent to /generate_did with the register latency type.
        super("SISGenerateDIDRequest", LATENCY_TYPE, "/generate_did", registrationInfo, deviceInfo, appInfo);
        this.registrationInfo = registrationInfo;
    }

    @Override
    public final void a(JSONObject jsonObject) {
        // A missing key yields "", which the length check treats like an empty id, so the stored
        // id stays as it was.
        String adId = jsonObject.optString("adId", "");
        if(adId.length() > 0) {
            this.registrationInfo.setAdId(adId);
        }

    }
}
