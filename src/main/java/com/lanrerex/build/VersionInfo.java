/*
 * Builds version strings and packed version codes once, in the static initializer, from the build
 * numbers and Config flags; the getters pick the full or short form by Config.releaseBuild.
 * Changing the public build fields later leaves the derived strings and flags as they were, though
 * getVersionCodes reads the fields live.
 */
package com.lanrerex.build;

public final class VersionInfo {
    public static int buildMajor = 44;
    public static int buildMinor = 5;
    public static int buildPatch = 3;
    public static int buildRevision = 4;
    public static int buildNumber = 42;
    public static String suffix;
    public static String channel;
    public static String variant;
    public static String extraA;
    public static String extraB;
    public static String extraC;
    public static String baseVersion;
    public static String shortVersion;
    public static String fullVersion;
    public static int fullFlags;
    public static int shortFlags;
    
    static {
        VersionInfo.suffix = "";
        // Vendor or validation builds give "V", trial or test builds "T", others an empty string;
        // a logging build then adds "N", so a test logging build's prefix is "TN".
        VersionInfo.channel = (Config.vendorBuild ? "V" : (Config.validationBuild ? "V" : (Config.trialBuild ? "T" : (Config.testBuild ? "T" : ""))));
        VersionInfo.variant = (Config.loggingBuild ? "N" : "");
        VersionInfo.extraA = "";
        VersionInfo.extraB = "";
        VersionInfo.extraC = "";
        VersionInfo.baseVersion = VersionInfo.suffix + VersionInfo.channel + VersionInfo.variant + VersionInfo.extraA + VersionInfo.extraB + VersionInfo.extraC;
        // With an empty prefix this yields ".44.42"; the full form below omits the major number
        // and gives ".5.3.4.42".
        VersionInfo.shortVersion = VersionInfo.baseVersion + "." + String.valueOf(VersionInfo.buildMajor) + "." + String.valueOf(VersionInfo.buildNumber);
        VersionInfo.fullVersion = VersionInfo.baseVersion + "." + String.valueOf(VersionInfo.buildMinor) + "." + String.valueOf(VersionInfo.buildPatch) + "." + String.valueOf(VersionInfo.buildRevision) + "." + String.valueOf(VersionInfo.buildNumber);
        // Keeps four bits each for minor, patch and revision and eight for the number, so larger
        // values lose high bits; here 0x50000 | 0x3000 | 0x400 | 0x2A = 0x5342A.
        VersionInfo.fullFlags = ((VersionInfo.buildMinor << 16) & 0xF0000) | ((VersionInfo.buildPatch << 12) & 0xF000) | ((VersionInfo.buildRevision << 8) & 0xF00) | (VersionInfo.buildNumber & 0xFF);
        // Eight bits each: 44 << 8 is 0x2C00, and ORing in 42 gives 0x2C2A.
        VersionInfo.shortFlags = ((VersionInfo.buildMajor << 8) & 0xFF00) | (VersionInfo.buildNumber & 0xFF);
    }
    
    public static String getVersionName() {
        return Config.releaseBuild ? fullVersion : shortVersion;
    }
    
    public static int[] getVersionCodes() {
        return Config.releaseBuild ? new int[] { buildMinor, buildPatch, buildRevision, buildNumber } : new int[] { buildMajor, buildNumber };
    }
}
