package com.amazon.device.ads;

final class RegistrationCheck implements dn {
    final SISRegistration registration;

    RegistrationCheck(SISRegistration registration) {
        this.registration = registration;
    }

    @Override
    public final void a() {
        long now = System.currentTimeMillis();
        if(this.registration.a(now) || this.registration.c.isAuthDomainChanged()) {
            // The time is recorded and the flag cleared before the request is chosen.
            SISRegistration.access$2000(this.registration, now);
            this.registration.c.clearAuthDomainChanged();
            if(this.registration.c.getAdId() != null) {
                this.registration.c();
            } else {
                this.registration.b();
            }
        }

    }
}
