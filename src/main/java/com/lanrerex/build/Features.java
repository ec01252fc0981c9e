package com.lanrerex.build;

/**
 * Features built in: the analytics settings ship with the app and are read when none are on
 * storage.
 */
public final class Features {
    public static final boolean bundledAnalyticsConfig = true;
}
