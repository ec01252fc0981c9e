package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.VnotesUris;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Playback: opening a stored note plays its audio and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {
    private Context context;
    private long id;
    private ActivityController<CM_VnotePlaybackForm> screen;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the manager's start task (timers, default preferences) has run, as before a user opens a note
        CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));

        ContentResolver resolver = context.getContentResolver();
        ContentValues v = new ContentValues();
        v.put("dir_id", 3);
        v.put("sender_name", "Alice Archer");
        v.put("sender_mdn", "9135550101");
        v.put("out_timestamp", 1000L);
        v.put("recv_timestamp", 1000L);
        v.put("status", 0);
        id = ContentUris.parseId(resolver.insert(VnotesUris.VNOTES_URI, v));
        ContentValues part = new ContentValues();
        part.put("record_id", id);
        part.put("file_type", 11);
        part.put("file_order", 0);
        part.put("filename_only", "vm" + id + ".amr");
        part.put("duration", 12);
        part.put("mime_guid", "guid-" + id);
        resolver.insert(VnotesUris.VNOTES_MIME_URI, part);
        // the engine stores a delivered note's audio in the app's files
        try (FileOutputStream audio = new FileOutputStream(new File(context.getFilesDir(), "vm" + id + ".amr"))) {
            audio.write("#!AMR\n".getBytes("US-ASCII"));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    @After
    public void tearDown() {
        // the user leaves the screen: its player and playback timer stop
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ShadowMediaPlayer.resetStaticState();
        // the read mark asked the (absent) service to start; the next app in this JVM begins unstarted
        ReflectionHelpers.setStaticField(CM_App.class, "started", false);
    }

    private int status() {
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(VnotesUris.VNOTES_URI, id), new String[] {"status"}, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void openingANotePlaysItAndMarksItRead() {
        assertEquals(0, status());
        // as VnoteUtils.startPlaybackForm opens it from the inbox
        Intent open = new Intent(context, CM_VnotePlaybackForm.class)
                .putExtra("vnoteid", (int) id).putExtra("autoplay", true)
                .putExtra("single_view", true).putExtra("use_filter", false).putExtra("vnotedir", 3);
        screen = Robolectric.buildActivity(CM_VnotePlaybackForm.class, open).setup();
        CM_VnotePlaybackForm form = screen.get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(form.isFinishing());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(2, status());
    }
}
