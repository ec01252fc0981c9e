package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.app.VnotesUris;

import java.util.ArrayList;
import java.util.List;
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
        Notes.startTaskRun();
        // the engine stores a delivered note's audio in the app's files
        id = Notes.insert(3, "Alice Archer", "9135550101", 1000L, 0, null, 11, "#!AMR\n");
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
        Engine.forgetStart();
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
