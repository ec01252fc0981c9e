package com.lanrerex.integration.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Tests' fixture: CM_Service started as CM_App starts it, its start asked for as the launcher asks; stopped with its thread. */
public final class Engine {
    private Engine() {
    }

    public static ServiceController<CM_Service> start() {
        ServiceController<CM_Service> service = Robolectric.buildService(CM_Service.class,
                new Intent("com.lanrerex.app.vnotes.APP_STARTED")).create().startCommand(0, 1);
        CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
        shadowOf(CM_Service.getHandler().getLooper()).idle();
        return service;
    }

    public static void stop(ServiceController<CM_Service> service) throws InterruptedException {
        Looper looper = CM_Service.getHandler().getLooper();
        service.destroy();
        looper.getThread().join(10000);
    }

    /** A screen asked the start of the (absent) service; the next test's app in this JVM begins unstarted. */
    public static void forgetStart() {
        ReflectionHelpers.setStaticField(CM_App.class, "started", false);
    }
}
