/*
 * Abstract base holding a Configuration and three protected strings; the byte-taking constructor
 * ignores its byte and delegates to the private one.
 */
package com.amazon.device.ads;

abstract class y {
    final Configuration configuration;
    protected String a;
    protected String b;
    protected String c;

    private y(final Configuration configuration) {
        this.configuration = configuration;
    }

    y(final Configuration configuration, final byte ignored) {
        this(configuration);
    }
}
