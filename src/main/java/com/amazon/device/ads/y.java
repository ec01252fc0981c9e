package com.amazon.device.ads;

abstract class y {
    final Configuration d;
    protected String a;
    protected String b;
    protected String c;

    /**
     * Private, so subclasses can only reach it through the byte overload below.
     */
    private y(final Configuration configuration) {
        this.d = configuration;
    }

    /**
     * The byte argument is never read.
     */
    y(final Configuration configuration, final byte ignored) {
        this(configuration);
    }
}
