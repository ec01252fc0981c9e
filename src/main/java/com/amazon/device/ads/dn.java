package com.amazon.device.ads;

/**
 * Single-method callback whose a() is called from dl's run().
 */
interface dn {
    void a();
}
