package com.amazon.device.ads;

/**
 * Identity state; "app" and the "3p" auth domain are the defaults until h() reads stored settings.
 */
final class db {
    private String e = "app";
    private String b;
    private String f;
    private boolean c;
    private boolean d;
    private String a;

    public db() {
        this.f = "3p";
    }

    public final String a() {
        return this.e;
    }

    public final boolean g() {
        return an.a("debug.appid", this.d);
    }

    public final void h() {
        // Null when no ad id has been stored yet.
        this.b = Settings.a().a("amzn-ad-id", (String)null);
        String domain = Settings.a().a("amzn-ad-auth-domain", "3p");
        // Any null reaching here is rejected before the field is overwritten.
        if(domain == null) {
            throw new IllegalArgumentException();
        } else {
            // Only a change of domain sets the changed flag and writes the value back, so repeated
            // loads do not rewrite it.
            if(!domain.equals(this.f)) {
                this.f = domain;
                this.c = true;
                Settings.a().b("amzn-ad-auth-domain", this.f);
            }

        }
    }

    public final void e() {
        this.c = false;
    }

    public final String b() {
        return this.f;
    }

    public final String c() {
        return an.a("debug.adid", this.b);
    }

    public final void a(boolean debugEnable) {
        this.d = debugEnable;
    }

    public final String f() {
        return an.a("debug.appid", this.a);
    }

    public final void b(String appKey) {
        // Empty keys are rejected as well as null; the stored key is URL-encoded.
        if(appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("Application Key must not be null or empty.");
        } else {
            this.a = Utils.getURLEncodedString(appKey);
        }
    }

    public final void a(String adId) {
        // Null adId throws here; an unchanged id is neither re-persisted nor forwarded to dv.
        if(!adId.equals(this.b)) {
            Settings.a().b("amzn-ad-id", adId);
            this.b = adId;
            dv.a().a(adId);
        }

        // Cleared even when the id is unchanged.
        this.c = false;
    }

    public final boolean d() {
        return this.c;
    }
}
