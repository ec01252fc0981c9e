package com.amazon.device.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * Collects the host app's package name, label and version once, and keeps them as a JSON string
 * for getPackageInfoJSONString().
 */
final class AppInfo {
    private String packageName;
    private String applicationLabel;
    private String versionName;
    private String versionCode;
    private String packageInfoJSONString;

    /**
     * Leaves every field null, so getPackageInfoJSONString() on an instance built this way returns null.
     */
    protected AppInfo() {
    }

    public AppInfo(final Context context) {
        this.packageName = context.getPackageName();

        final PackageManager packageManager = context.getPackageManager();
        this.applicationLabel = (String)packageManager.getApplicationLabel(context.getApplicationInfo());

        PackageInfo packageInfo = null;
        try {
            // If the package lookup fails, the exception is dropped and both version fields become
            // empty strings.
            packageInfo = packageManager.getPackageInfo(this.packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        this.versionName = ((packageInfo != null) ? packageInfo.versionName : "");
        this.versionCode = ((packageInfo != null) ? Integer.toString(packageInfo.versionCode) : "");

        // Keys are lbl, pn, v (version code) and vn (version name).
        final JSONObject infoJsonObject = new JSONObject();
        ay.a(infoJsonObject, "lbl", this.applicationLabel);
        ay.a(infoJsonObject, "pn", this.packageName);
        ay.a(infoJsonObject, "v", this.versionCode);
        ay.a(infoJsonObject, "vn", this.versionName);

        // Computed once here, so later changes to the fields are not reflected in getPackageInfoJSONString().
        this.packageInfoJSONString = infoJsonObject.toString();
    }

    public final String getPackageInfoJSONString() {
        return this.packageInfoJSONString;
    }
}
