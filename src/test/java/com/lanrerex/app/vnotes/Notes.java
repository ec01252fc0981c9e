package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.lanrerex.integration.app.VnotesUris;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** Tests' fixture: notes in the provider as the MMS engine stores them, and the manager's start task run. */
public final class Notes {
    private Notes() {
    }

    /** Empties the provider (its database stays open across tests); the next screen restores the unread notes again. */
    public static void clear() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(VnotesUris.VNOTES_URI, null, null);
        resolver.delete(VnotesUris.VNOTES_MIME_URI, null, null);
        ReflectionHelpers.setStaticField(VnoteManager.class, "notificationsRestored", false);
    }

    /**
     * An SD card mounted with room on it, and the app's folder there: the provider made that folder on opening the
     * Saved folder's database, which stays open from an earlier test whose SD card was another directory.
     */
    public static void mountSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        new File(Environment.getExternalStorageDirectory(), VnoteUtils.getVnoteFolderName()).mkdirs();
    }

    /**
     * A note in folder with one part: type 11 an audio part vm{id}.amr of 12 s, type 1 a text part vm{id}.txt.
     * The part's file holds content, unless that is null.
     */
    public static long insert(int folder, String name, String mdn, long when, Integer status, String transcript,
            int type, String content) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put("dir_id", folder);
        v.put("sender_name", name);
        v.put("sender_mdn", mdn);
        v.put("out_timestamp", when);
        v.put("recv_timestamp", when);
        if (status != null)
            v.put("status", status);
        v.put("txt_summary", transcript);
        long id = ContentUris.parseId(context.getContentResolver().insert(VnotesUris.VNOTES_URI, v));
        String file = "vm" + id + (type == 1 ? ".txt" : ".amr");
        ContentValues part = new ContentValues();
        part.put("record_id", id);
        part.put("file_type", type);
        part.put("file_order", 0);
        part.put("filename_only", file);
        part.put("duration", type == 1 ? null : 12);
        part.put("mime_guid", "guid-" + id);
        context.getContentResolver().insert(VnotesUris.VNOTES_MIME_URI, part);
        try {
            if (content != null)
                Files.write(new File(context.getFilesDir(), file).toPath(), content.getBytes("US-ASCII"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /** Waits for the manager's start task (timers, default preferences), as it has run before a user opens a screen. */
    public static void startTaskRun() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));
    }
}
