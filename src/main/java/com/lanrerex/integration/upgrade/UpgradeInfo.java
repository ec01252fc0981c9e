/*
 * Holds one upgrade description and works out whether an upgrade is available and whether it is
 * mandated. The label and text fields are filled from the upgrade XML. parseVersions turns the two
 * labels into number arrays, and checkVersions then compares those arrays with the running app's
 * version codes.
 */
package com.lanrerex.integration.upgrade;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;

public final class UpgradeInfo {
    /** 0 = normal, 1 = mandated **/
    public int mandated;
    /** Is upgrade available? **/
    public boolean upgradeAvailable;
    public int[] versionNumbers;
    public int[] mandatedVersionNumbers;
    public String versionText;
    public String mandatedText;
    public String versionLabel;
    public String mandatedVersionLabel;
    public String updateListText;
    public String buildType;

    UpgradeInfo() {
        versionLabel = null;
        mandatedVersionLabel = null;
        buildType = null;

        versionNumbers = null;
        mandatedVersionNumbers = null;

        mandated = 0;
        upgradeAvailable = false;

        versionText = null;
        mandatedText = null;

        // Starts as an empty string rather than null, so it stays non-null when the XML has no
        // UpdateListText element.
        updateListText = "";
    }

    private static int[] parseVersion(String versionString) {
        int[] nums = null;
        if (versionString != null && versionString.length() != 0) {
            String[] tokens = versionString.split("\\.");
            if (tokens.length != 2 && tokens.length != 4) {
                Logger.logError(23,
                    "Error: invalid version format");
            } else {
                nums = new int[tokens.length];
                for (int i = 0; i < tokens.length; i++) {
                    try {
                        nums[i] = Integer.valueOf(tokens[i]);
                    } catch (NumberFormatException e) {
                        Logger.logError(23,
                                "Version Error: " + e);
                    }
                }
            }
        }
        return nums;
    }

    /**
     * Parse the version label strings into version numbers.
     */
    public final void parseVersions() {

        versionNumbers = parseVersion(versionLabel);
        mandatedVersionNumbers = parseVersion(mandatedVersionLabel);
    }

    /**
     * Check current version against those read from xml file and set upgradeAvailable and mandated
     */
    public final void checkVersions() {
        upgradeAvailable = false;
        int[] curVersion = CM_App.getVersionCodes();

        // upgradeAvailable stays false unless both arrays exist and have equal length; a 2-part
        // label against 4-part version codes, for example, fails here.
        if (curVersion == null || versionNumbers == null) {
            Logger.logError(23,
                "versionNumber is null");
        } else if (curVersion.length != versionNumbers.length) {
            Logger.logError(23,
                "versionNumber length mismatch");
        } else {
            upgradeAvailable = UpgradeManager.isNewerVersion(versionNumbers, curVersion);
        }

        // mandated is computed even when the checks above failed.
        mandated = UpgradeManager.isNewerVersion(mandatedVersionNumbers, curVersion) ? 1
            : 0;
    }
}
