package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.app.VnotesUris;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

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

    /** Copies of the note in the Saved folder, which stays open across tests (the provider takes no selection arguments). */
    private int savedCopies() {
        Cursor c = context.getContentResolver().query(VnotesUris.VNOTES_MIME_JOIN_EXTERNAL_URI, new String[] {"dir_id"},
                "_id=record_id AND dir_id=5 AND mime_guid='guid-" + id + "'", null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Opens the note as VnoteUtils.startPlaybackForm opens it from the inbox. */
    private CM_VnotePlaybackForm open() {
        Intent open = new Intent(context, CM_VnotePlaybackForm.class)
                .putExtra("vnoteid", (int) id).putExtra("autoplay", true)
                .putExtra("single_view", true).putExtra("use_filter", false).putExtra("vnotedir", 3);
        screen = Robolectric.buildActivity(CM_VnotePlaybackForm.class, open).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return screen.get();
    }

    @Test
    public void openingANotePlaysItAndMarksItRead() {
        assertEquals(0, status());
        CM_VnotePlaybackForm form = open();
        assertFalse(form.isFinishing());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(2, status());
    }

    @Test
    public void aSenderOutsideTheContactsIsShownByTheStoredName() {
        // the phone's contacts do not hold 9135550101; the note carries the sender's name
        CM_VnotePlaybackForm form = open();
        assertEquals("Alice Archer", form.currentInfo.layout.nameText.getText().toString());
    }

    @Test
    public void sharingToAnotherAppSendsTheAudioAndTheTranscript() throws Exception {
        // a messaging app that takes both audio and text
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.messages";
        app.activityInfo.name = "com.example.messages.Send";
        for (String type : new String[] {"audio/amr", "text/plain"})
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType(type), app);
        // the note's transcript, as the engine stores its V2T part beside the audio
        ContentValues part = new ContentValues();
        part.put("record_id", id);
        part.put("file_type", 2);
        part.put("file_order", 1);
        part.put("filename_only", "vm" + id + ".xml");
        part.put("mime_guid", "guid-" + id);
        context.getContentResolver().insert(VnotesUris.VNOTES_MIME_URI, part);
        Files.write(new File(context.getFilesDir(), "vm" + id + ".xml").toPath(), ("<V2T><transcription><transcriptionMessage>"
                + "<languageCode>en</languageCode><confidenceLevel>0.9</confidenceLevel><text>call me at noon</text>"
                + "</transcriptionMessage></transcription></V2T>").getBytes("UTF-8"));
        CM_VnotePlaybackForm form = open();
        shadowOf(form).clickMenuItem(R.id.menu_share);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent sent = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.messages.Send", sent.getComponent().getClassName());
        // the audio copy is registered in the media store, with its duration, and shared from there
        Uri audio = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("audio/amr", sent.getType());
        Cursor entry = context.getContentResolver().query(audio, new String[] {"duration"}, null, null, null);
        assertTrue(entry.moveToFirst());
        assertEquals(form.currentInfo.getDuration(), entry.getInt(0));
        entry.close();
        byte[] copy = new byte[6];
        try (InputStream in = context.getContentResolver().openInputStream(audio)) {
            assertEquals(6, in.read(copy));
        }
        assertEquals("#!AMR\n", new String(copy, "US-ASCII"));
        assertEquals("call me at noon", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(shadows = AndroidDialogs.class)
    public void movingTheNoteToTheSdCardTakesItToTheSavedFolder() {
        // a mounted SD card with room and the Saved folder on it
        Notes.mountSdCard();
        // a note whose id is not its folder's number (3), so that a mix-up of the two shows
        if (id == 3)
            id = Notes.insert(3, "Alice Archer", "9135550101", 1000L, 0, null, 11, "#!AMR\n");
        int before = savedCopies();
        CM_VnotePlaybackForm form = open();
        shadowOf(form).clickMenuItem(R.id.menu_move_to_sd);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // the Saved folder holds one more copy of the note, the inbox no longer lists it
        assertEquals(before + 1, savedCopies());
        Cursor inbox = context.getContentResolver().query(ContentUris.withAppendedId(VnotesUris.VNOTES_URI, id),
                null, "is_deleted=0", null, null);
        assertEquals(0, inbox.getCount());
        inbox.close();
        // the "moved" notice shows and the screen, holding only this note, closes
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.toast_moved_to_sd_card), R.id.message));
        assertTrue(form.isFinishing());
        // the Saved folder stays open across tests: it is left empty again, as the other tests find it
        context.getContentResolver().delete(VnotesUris.VNOTES_EXTERNAL_URI, null, null);
        context.getContentResolver().delete(VnotesUris.VNOTES_MIME_EXTERNAL_URI, null, null);
    }
}
