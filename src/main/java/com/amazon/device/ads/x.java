package com.amazon.device.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * Collects the host app's package name, label and version once, and keeps them as a JSON string
 * for a().
 */
final class x {
    // package name
    private String a;
    // application label
    private String b;
    // version name
    private String d;
    // version code
    private String c;
    // JSON form of the fields above
    private String e;

    /**
     * Leaves every field null, so a() on an instance built this way returns null.
     */
    protected x() {
    }

    public x(final Context context) {
        this.a = context.getPackageName();

        final PackageManager packageManager = context.getPackageManager();
        this.b = (String)packageManager.getApplicationLabel(context.getApplicationInfo());

        PackageInfo packageInfo = null;
        try {
            // If the package lookup fails, the exception is dropped and both version fields become
            // empty strings.
            packageInfo = packageManager.getPackageInfo(this.a, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        this.d = ((packageInfo != null) ? packageInfo.versionName : "");
        this.c = ((packageInfo != null) ? Integer.toString(packageInfo.versionCode) : "");

        // Keys are lbl, pn, v (version code) and vn (version name).
        final JSONObject infoJsonObject = new JSONObject();
        ay.a(infoJsonObject, "lbl", this.b);
        ay.a(infoJsonObject, "pn", this.a);
        ay.a(infoJsonObject, "v", this.c);
        ay.a(infoJsonObject, "vn", this.d);

        // Computed once here, so later changes to the fields are not reflected in a().
        this.e = infoJsonObject.toString();
    }

    public final String a() {
        return this.e;
    }
}
