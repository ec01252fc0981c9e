/*
 * Derives feature switches from the Config build-type flags when the class loads. Validation and
 * trial builds turn on proxy, SSL, sandbox, analytics and production. Test builds turn on all of
 * those except sandbox, plus metrics and reporting. Only strictMode and verboseMode are non-final,
 * so only they can change at runtime; both start false.
 */
package com.lanrerex.build;

public final class BuildFlags {
    public static final boolean debugEnabled = Config.debugBuild;
    public static final boolean loggingEnabled = Config.loggingBuild;
    public static final boolean traceEnabled = Config.loggingBuild;
    public static final boolean proxyEnabled = Config.validationBuild || Config.trialBuild || Config.testBuild;
    public static final boolean sslEnabled = Config.validationBuild || Config.trialBuild || Config.testBuild;
    public static final boolean sandboxEnabled = Config.validationBuild || Config.trialBuild;
    public static final boolean analyticsEnabled = Config.validationBuild || Config.trialBuild || Config.testBuild;
    public static final boolean productionEnabled = Config.validationBuild || Config.trialBuild || Config.testBuild;
    public static final boolean metricsEnabled = Config.testBuild;
    public static final boolean reportingEnabled = Config.testBuild;
    public static boolean strictMode = false;
    public static boolean verboseMode = false;
    public static final boolean FEATURE_TRANSCRIPTION = Config.transcriptionEnabled;
    /**
     * Off in every build type.
     */
    public static final boolean FEATURE_VTT_POC = false;
    public static final boolean PREMIUM_TIP = Config.isPremiumBuild;
    public static final boolean PREMIUM_UPSELL = Config.isPremiumBuild;
    public static final boolean useLocator1 = Config.primaryLocator;
}
