/*
 * Holds the fields read from an upgrade description and turns them into a verdict about the
 * installed app. parseVersions must run before compareWithCurrent, because the comparison reads
 * the numeric arrays that parseVersions fills from the labels.
 */
package com.lanrerex.integration.data;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class UpgradeInfo {
    public String buildType = null;
    public int mandated = 0;
    public int[] mandatedVersionNumbers = null;
    public String mandatedText = null;
    public String versionLabel = null;
    public String mandatedVersionLabel = null;
    public boolean newerAvailable = false;
    public int[] versionNumbers = null;
    public String versionText = null;

    UpgradeInfo() {
    }

    // Accepts dotted versions with two or four parts
    private static int[] parseVersion(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        String[] split = str.split("\\.");
        if (split.length == 2 || split.length == 4) {
            int[] iArr = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                try {
                    // A part that is not a number is logged and stays 0, so "1.x" yields [1, 0];
                    // "1.2.3" has three parts and yields null.
                    iArr[i] = Integer.valueOf(split[i]).intValue();
                } catch (NumberFormatException e) {
                    DebugLog.logError(23, "Version Error: " + e, new Object[0]);
                }
            }
            return iArr;
        }
        DebugLog.logError(23, "Error: invalid version format", new Object[0]);
        return null;
    }

    public final void parseVersions() {
        this.versionNumbers = parseVersion(this.versionLabel);
        this.mandatedVersionNumbers = parseVersion(this.mandatedVersionLabel);
    }

    public final void compareWithCurrent() {
        this.newerAvailable = false;
        int[] versionCodes = CM_App.getVersionCodes();
        // newerAvailable stays false unless both arrays exist and have the same length, e.g. a
        // two-part label against four installed codes.
        if (versionCodes == null || this.versionNumbers == null) {
            DebugLog.logError(23, "versionNumber is null", new Object[0]);
        } else if (versionCodes.length != this.versionNumbers.length) {
            DebugLog.logError(23, "versionNumber length mismatch", new Object[0]);
        } else {
            this.newerAvailable = UpgradeManager.isNewerVersion(this.versionNumbers, versionCodes);
        }
        // mandated is computed even when the checks above failed, and is always 1 or 0.
        this.mandated = UpgradeManager.isNewerVersion(this.mandatedVersionNumbers, versionCodes) ? 1 : 0;
    }
}
