package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.mms.VoicemailRig;
import com.lanrerex.stub.voicemail.VoicemailServer;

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
import org.robolectric.util.ReflectionHelpers;

/** A received note moved to the Saved folder on the SD card, and back to the inbox. */
@RunWith(RobolectricTestRunner.class)
public class SavedFolderJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private VoicemailRig rig;
    private ActivityController<CM_VnoteSaved> screen;

    @Before
    public void provision() throws Exception {
        rig = new VoicemailRig();
        rig.start(() -> false, 1);
    }

    @After
    public void stop() throws InterruptedException {
        // the user leaves the screen; it holds the engine for 5 s once shown
        if (screen != null) {
            screen.pause().stop().destroy();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        rig.stop();
    }

    @Test
    public void noteMovedToSavedIsListedThereAndMovesBackToInbox() throws Exception {
        // the Saved folder lives on the SD card
        Notes.mountSdCard();
        String notice = rig.server.announce("9135550101", VoicemailRig.MDN, "hi", 131081, "#!AMR\nframes".getBytes(), "V");
        VoicemailRig.notice(notice);
        VoicemailServer.Note note = rig.server.get(notice.split(",")[1]);
        String inInbox = "dir_id=3 AND guid='" + note.key + "'";
        VoicemailRig.run(() -> VoicemailRig.id(inInbox) != 0, 10);
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        ShadowLooper.idleMainLooper();

        // the inbox menu's Move to Saved: the note (the newest, above the welcome notes) is checked and moved
        shadowOf(inbox).clickMenuItem(R.id.menu_move_to_sd);
        CM_VnoteInboxMoveForm toSaved = Robolectric.buildActivity(CM_VnoteInboxMoveForm.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = toSaved.getListView();
        assertEquals(VoicemailRig.id(inInbox), list.getAdapter().getItemId(0));
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        toSaved.findViewById(R.id.moveButton).performClick();
        // the move runs behind its progress dialog; the screens hold the engine for 5 s once shown
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        VoicemailRig.run(() -> note.deleted, 10);
        assertTrue(note.deleted);
        assertEquals(0, VoicemailRig.id(inInbox));
        assertEquals(1, VnoteUtils.getVnoteCount(context, 5, true));

        // the drop-down's Saved lists it; its menu's Move to inbox moves it back
        CM_VnoteSaved saved = (CM_VnoteSaved) InboxJobTest.pick(inbox, 5);
        assertEquals(1, saved.getListView().getAdapter().getCount());
        shadowOf(saved).clickMenuItem(R.id.sd_menu_move_to_inbox);
        // the move form covers the Saved screen, which Android then pauses and stops
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(saved), "controller").pause().stop();
        CM_VnoteSavedMoveForm toInbox = Robolectric.buildActivity(CM_VnoteSavedMoveForm.class,
                shadowOf(saved).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        list = toInbox.getListView();
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        toInbox.findViewById(R.id.moveButton).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        VoicemailRig.run(() -> VoicemailRig.id(inInbox) != 0, 10);
        // on the move's result the form's next step finds nothing left and closes "Moving 1 of 1 message…"
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(VoicemailRig.id(inInbox) != 0);
        assertEquals(0, VnoteUtils.getVnoteCount(context, 5, true));
        assertNull(shadowOf(toInbox).getDialogById(1));
    }

    @Test
    public void deletingCheckedNotesEndsItsProgressDialogAfterTheUserLeftAndCameBack() throws Exception {
        // two notes in the Saved folder on the SD card
        Notes.mountSdCard();
        for (int i = 0; i < 2; i++) {
            ContentValues v = new ContentValues();
            v.put("dir_id", 5);
            v.put("sender_mdn", "913555010" + i);
            v.put("recv_timestamp", 1000L + i);
            long id = ContentUris.parseId(context.getContentResolver().insert(VnotesUris.VNOTES_EXTERNAL_URI, v));
            ContentValues part = new ContentValues();
            part.put("record_id", id);
            part.put("file_type", 11);
            part.put("filename_only", "vm" + id + ".amr");
            context.getContentResolver().insert(VnotesUris.VNOTES_MIME_EXTERNAL_URI, part);
        }
        screen = Robolectric.buildActivity(CM_VnoteSaved.class).setup();
        ShadowLooper.idleMainLooper();
        CM_VnoteSaved saved = screen.get();
        // both checked, and the Delete of the selection's confirmation
        saved.getListView().setItemChecked(0, true);
        saved.getListView().setItemChecked(1, true);
        new ConfirmActionListener(saved).onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(saved).getDialogById(30).isShowing());
        // the user leaves the screen while the notes are deleted, and comes back
        screen.pause().stop();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
        // the deletes are done and "Deleting 2 of 2 messages…" is closed
        assertEquals(0, VnoteUtils.getVnoteCount(context, 5, true));
        assertNull(shadowOf(saved).getDialogById(30));
    }
}
