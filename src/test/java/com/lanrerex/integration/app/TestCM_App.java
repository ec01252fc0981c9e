package com.lanrerex.integration.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.lanrerex.integration.database.CmDatabase;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application as the tests run it: CM_App, after the permissions its manifest asks for are
 * granted, as a user grants them on a device (Robolectric grants none by itself).
 */
public class TestCM_App extends CM_App {
    @Override
    public void onCreate() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            Shadows.shadowOf(this).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A start task of the previous test's app may have registered the app's static receivers
        // on that app after it was torn down; each test's app starts without them, as a process does.
        ReflectionHelpers.setStaticField(CM_App.class, "timeReceiver", null);
        ReflectionHelpers.setStaticField(CM_App.class, "mediaReceiver", null);
        // the notices an earlier test's app left in its database are not this app's (a new device)
        ReflectionHelpers.setStaticField(CmDatabase.class, "instance", null);
        super.onCreate();
    }

    @Override
    public synchronized void onTerminate() {
        try {
            super.onTerminate();
        } catch (IllegalArgumentException e) {
            // The start task of an earlier test's app, still running on its background thread, set the
            // static receivers on that app; this app never registered them. Finish the tear-down.
            ReflectionHelpers.setStaticField(CM_App.class, "timeReceiver", null);
            ReflectionHelpers.setStaticField(CM_App.class, "mediaReceiver", null);
            ReflectionHelpers.setStaticField(CM_App.class, "instance", null);
        }
    }
}
