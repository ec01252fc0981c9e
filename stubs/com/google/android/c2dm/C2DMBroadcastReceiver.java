// Stand-in for the C2DM push client library's broadcast receiver (the push service is not rebuilt).
// It hands each push intent it is sent (RECEIVE, REGISTRATION) on to the app's C2DMBaseReceiver
// service, the one that the app's manifest declares.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services) {
                if (C2DMBaseReceiver.class.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader()))) {
                    context.startService(new Intent(intent).setClassName(context, service.name));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
