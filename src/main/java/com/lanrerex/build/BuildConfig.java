package com.lanrerex.build;

/**
 * The build flags under the names the DebugLog family reads, taken from Config.
 */
public final class BuildConfig {
    public static final boolean debug = Config.debug;
    public static final boolean DEBUG = Config.debug;
    public static final boolean debugEnabled = Config.debugBuild;
    public static final boolean testEnabled = Config.testBuild;
    public static final boolean isReleaseBuild = Config.releaseBuild;
    public static final boolean production = Config.releaseBuild;
    public static final int buildType = Config.buildType;
    public static final int productType = Config.buildType;
    public static final int variant = Config.appMode;
    public static final boolean vttEnabled = Config.vttEnabled;
    public static final boolean vttLite = false;
    public static final boolean statusMonitorEnabled = Config.vttEnabled;
    public static final boolean vvmBuild = Config.vnotesBuild;
    public static final boolean legacyBuild = Config.vnotesAltBuild;
    public static final boolean welcomeEnabled = Config.vvmEnabled;
    public static final boolean aboutEnabled = Config.visualEnabled;
    public static final boolean provisioningEnabled = true;
    public static final boolean upgradeCheckActive = true;
    public static final boolean applicationInForeground = true;
    public static final boolean IS_HM_SERVICE = false;
    public static final boolean IS_NEOPIXEL_SERVICE = false;
}
