package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.VnotesUris;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Playback: copying a text note's transcript puts it on the clipboard and ends the selection. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptCopyJobTest {
    private ActivityController<CM_VnotePlaybackForm> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // opening the note asked the (absent) service to start; the next app in this JVM begins unstarted
        ReflectionHelpers.setStaticField(CM_App.class, "started", false);
    }

    @Test
    public void copyingTheTranscriptEndsTheSelection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the manager's start task has run, as before a user opens a note
        CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // a text note in the inbox, its transcript stored in the app's files
        ContentResolver resolver = context.getContentResolver();
        ContentValues v = new ContentValues();
        v.put("dir_id", 3);
        v.put("sender_mdn", "9135550101");
        v.put("out_timestamp", 1000L);
        v.put("recv_timestamp", 1000L);
        long id = ContentUris.parseId(resolver.insert(VnotesUris.VNOTES_URI, v));
        ContentValues part = new ContentValues();
        part.put("record_id", id);
        part.put("file_type", 1);
        part.put("file_order", 0);
        part.put("filename_only", "vm" + id + ".txt");
        part.put("mime_guid", "guid-" + id);
        resolver.insert(VnotesUris.VNOTES_MIME_URI, part);
        try (FileOutputStream text = new FileOutputStream(new File(context.getFilesDir(), "vm" + id + ".txt"))) {
            text.write("Call me back after five".getBytes("US-ASCII"));
        }

        Intent open = new Intent(context, CM_VnotePlaybackForm.class)
                .putExtra("vnoteid", (int) id).putExtra("single_view", true)
                .putExtra("use_filter", false).putExtra("vnotedir", 3);
        screen = Robolectric.buildActivity(CM_VnotePlaybackForm.class, open).setup();
        CM_VnotePlaybackForm form = screen.get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // a long press on the transcript starts its selection mode (message 6)
        form.handler.sendEmptyMessage(6);
        ShadowLooper.idleMainLooper();
        assertNotNull(form.actionMode);
        // the mode's copy item
        form.copyTranscription();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Call me back after five"));
        assertNull(form.actionMode);
    }
}
