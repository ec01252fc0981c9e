package com.amazon.device.ads;

final class dg implements dn {
    final SISRegistration a;

    dg(SISRegistration registration) {
        this.a = registration;
    }

    @Override
    public final void a() {
        long now = System.currentTimeMillis();
        if(this.a.a(now) || this.a.c.isAuthDomainChanged()) {
            // The time is recorded and the flag cleared before the request is chosen.
            SISRegistration.access$2000(this.a, now);
            this.a.c.clearAuthDomainChanged();
            if(this.a.c.getAdId() != null) {
                this.a.c();
            } else {
                this.a.b();
            }
        }

    }
}
