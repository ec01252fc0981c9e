package com.lanrerex.integration.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.lanrerex.lifecycle.CoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The app starts from the manifest: CM_App, then CM_Service, then the engine; the provider keeps the notes. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private ServiceController<CM_Service> service;

    @After
    public void stopService() throws InterruptedException {
        if (service != null)
            Engine.stop(service);
    }

    @Test
    public void startsServiceAndEngine() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, CM_App.getInstance());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CM_Service.class.getName(), started.getComponent().getClassName());
        assertEquals("com.lanrerex.app.vnotes.APP_STARTED", started.getAction());

        service = Robolectric.buildService(CM_Service.class, started).create().startCommand(0, 1);
        Looper looper = CM_Service.getHandler().getLooper();
        shadowOf(looper).idle();
        // the start is held back 30 s until the launcher asks for it
        assertFalse(CM_Service.isServiceStarted());

        CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
        shadowOf(looper).idle();
        assertTrue(CM_Service.isServiceStarted());
        // the engine runs: started (2), or processing its tasks (3)
        int state = ReflectionHelpers.<Integer>getStaticField(CoreManager.class, "state");
        assertTrue("engine state " + state, state == 2 || state == 3);
    }

    @Test
    public void providerKeepsANote() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues note = new ContentValues();
        note.put("dir_id", 3);
        note.put("status", 1);
        note.put("sender_mdn", "9135550100");
        note.put("subject", "first");
        Uri uri = resolver.insert(ProviderUris.VNOTES_URI, note);
        assertNotEquals(ProviderUris.INSERT_FAILED_URI, uri);
        long id = ContentUris.parseId(uri);

        ContentValues change = new ContentValues();
        change.put("subject", "second");
        assertEquals(1, resolver.update(uri, change, null, null));
        assertEquals("second", column(resolver.query(uri, null, null, null, null), "subject"));

        // deleting from the inbox moves the note to folder 6 and records the change
        assertEquals(1, resolver.delete(uri, null, null));
        assertEquals("6", column(resolver.query(uri, null, null, null, null), "dir_id"));
        Cursor changes = resolver.query(ProviderUris.CHANGES_URI, null, "operation='delete' AND record_id=" + id, null, null);
        assertEquals(1, changes.getCount());
        changes.close();

        resolver.delete(ProviderUris.VNOTES_URI, "_id=" + id, null);
        Cursor gone = resolver.query(uri, null, null, null, null);
        assertEquals(0, gone.getCount());
        gone.close();
    }

    @Test
    public void providerBindsSelectionArguments() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues note = new ContentValues();
        note.put("dir_id", 3);
        note.put("subject", "first");
        String[] id = {String.valueOf(ContentUris.parseId(resolver.insert(ProviderUris.VNOTES_URI, note)))};

        Cursor found = resolver.query(ProviderUris.VNOTES_URI, null, "_id=?", id, null);
        assertEquals(1, found.getCount());
        found.close();
        ContentValues change = new ContentValues();
        change.put("subject", "second");
        assertEquals(1, resolver.update(ProviderUris.VNOTES_URI, change, "_id=?", id));
        assertEquals(1, resolver.delete(ProviderUris.VNOTES_URI, "_id=?", id));
    }

    private static String column(Cursor cursor, String name) {
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(name));
        } finally {
            cursor.close();
        }
    }
}
