package com.lanrerex.build;

/**
 * What this build of the program is: a release build of the visual voicemail app with
 * voice-to-text, subscriptions, data consent and ads. BuildFlags, BuildConfig and VersionInfo
 * derive their values from these.
 */
public final class Config {
    public static final boolean releaseBuild = true;
    public static final boolean RELEASE = releaseBuild;
    public static final boolean debugBuild = false;
    public static final boolean loggingBuild = false;
    public static final boolean validationBuild = false;
    public static final boolean trialBuild = false;
    public static final boolean testBuild = false;
    public static final boolean vendorBuild = false;
    public static final boolean debug = debugBuild;
    public static final boolean test = testBuild;

    /** Product code: 2, 4 or 5 name the carrier product. */
    public static final int buildType = 2;
    public static final int buildMode = buildType;
    /** Mode 2 asks for data consent before transcription. */
    public static final int appMode = 2;
    public static final int dataConsentMode = appMode;

    public static final boolean vttEnabled = true;
    public static final boolean transcriptionEnabled = vttEnabled;
    public static final boolean subscriptionEnabled = true;
    public static final boolean vvmEnabled = true;
    public static final boolean visualEnabled = true;
    public static final boolean legacyEnabled = false;
    public static final boolean vnotesBuild = false;
    public static final boolean vnotesAltBuild = false;
    public static final boolean isFreeVersion = false;
    public static final boolean isPremiumBuild = false;
    public static final boolean adsEnabled = true;
    public static final boolean listenersEnabled = true;
    public static final boolean typedSettingsMode = false;
    public static final boolean primaryLocator = true;
    public static final boolean isPrimary = primaryLocator;
    public static final boolean mobileOnly = false;
    public static final int highlySecure = 0;
    /** 1 keeps only SMS bodies that end with a space. */
    public static final int smsFilterMode = 0;
}
