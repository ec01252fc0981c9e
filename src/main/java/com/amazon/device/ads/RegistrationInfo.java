package com.amazon.device.ads;

/**
 * Identity state; "app" and the "3p" auth domain are the defaults until loadSettings() reads
 * stored settings.
 */
final class RegistrationInfo {
    private String appName = "app";
    private String adId;
    private String authDomain;
    private boolean authDomainChanged;
    private boolean d;
    private String appKey;

    public RegistrationInfo() {
        this.authDomain = "3p";
    }

    public final String getAppName() {
        return this.appName;
    }

    public final boolean g() {
        return an.a("debug.appid", this.d);
    }

    public final void loadSettings() {
        // Null when no ad id has been stored yet.
        this.adId = Settings.a().a("amzn-ad-id", (String)null);
        String domain = Settings.a().a("amzn-ad-auth-domain", "3p");
        // Any null reaching here is rejected before the field is overwritten.
        if(domain == null) {
            throw new IllegalArgumentException();
        } else {
            // Only a change of domain sets the changed flag and writes the value back, so repeated
            // loads do not rewrite it.
            if(!domain.equals(this.authDomain)) {
                this.authDomain = domain;
                this.authDomainChanged = true;
                Settings.a().b("amzn-ad-auth-domain", this.authDomain);
            }

        }
    }

    public final void clearAuthDomainChanged() {
        this.authDomainChanged = false;
    }

    public final String getAuthDomain() {
        return this.authDomain;
    }

    public final String getAdId() {
        return an.a("debug.adid", this.adId);
    }

    public final void a(boolean debugEnable) {
        this.d = debugEnable;
    }

    public final String getAppKey() {
        return an.a("debug.appid", this.appKey);
    }

    public final void setAppKey(String appKey) {
        // Empty keys are rejected as well as null; the stored key is URL-encoded.
        if(appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("Application Key must not be null or empty.");
        } else {
            this.appKey = Utils.getURLEncodedString(appKey);
        }
    }

    public final void setAdId(String adId) {
        // Null adId throws here; an unchanged id is neither re-persisted nor forwarded to dv.
        if(!adId.equals(this.adId)) {
            Settings.a().b("amzn-ad-id", adId);
            this.adId = adId;
            dv.a().a(adId);
        }

        // Cleared even when the id is unchanged.
        this.authDomainChanged = false;
    }

    public final boolean isAuthDomainChanged() {
        return this.authDomainChanged;
    }
}
