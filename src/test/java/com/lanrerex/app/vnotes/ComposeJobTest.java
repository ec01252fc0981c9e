package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.holders.IntRef;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Compose: a recorded draft addressed and sent on the To screen goes to the outbox; forwarding sends a copy. */
@RunWith(RobolectricTestRunner.class)
public class ComposeJobTest {
    private Context context;
    private int draft;
    private String file;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Notes.startTaskRun();
        // what the record form does when recording starts: a draft and its audio part
        draft = VnoteUtils.createVnote(context, "Me", "", "", "", "", new IntRef());
        file = VnoteUtils.buildFileName(draft, 18);
        assertTrue(VnoteUtils.saveMimeInfo(context, draft, file, 18, 0, 0));
        context.openFileOutput(file, 0).close();
    }

    @After
    public void tearDown() {
        Engine.forgetStart();
        // the debug code's level stays for the JVM; later tests read the default again
        ReflectionHelpers.setStaticField(Logger.class, "logLevel", 5);
        ConfigStore.reset2();
    }

    private CM_VnoteToForm open(Intent send) {
        CM_VnoteToForm form = Robolectric.buildActivity(CM_VnoteToForm.class, send).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return form;
    }

    /** The user types each number into the To field; the screen clears the field after each. */
    private void type(CM_VnoteToForm form, String... numbers) {
        for (String number : numbers) {
            ((EditText) form.findViewById(R.id.recipientEdit)).setText(number);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private String column(long id, String name) {
        Cursor c = context.getContentResolver().query(VnotesUris.VNOTES_URI, new String[] {name},
                "_id=" + id, null, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void sendingToTwoRecipientsPutsTheNoteInTheOutbox() {
        // as the record form hands a recorded draft to the To screen
        CM_VnoteToForm form = open(new Intent(Intent.ACTION_SEND).setClass(context, CM_VnoteToForm.class)
                .setType("audio/amr").putExtra("filename", file).putExtra("vnotedir", 0)
                .putExtra("vnoteid", draft).putExtra("recduration", 3000).putExtra("vnote_operation", 100));
        type(form, "9135550111", "9135550112");
        form.findViewById(R.id.toSendBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
        assertEquals("1", column(draft, "dir_id"));
        String mdns = column(draft, "recipient_mdns");
        assertTrue(mdns, mdns.contains("9135550111") && mdns.contains("9135550112"));
    }

    @Test
    public void recipientsAddedBeforeARotationAreStillSentTo() {
        ActivityController<CM_VnoteToForm> screen = Robolectric.buildActivity(CM_VnoteToForm.class,
                new Intent(Intent.ACTION_SEND).setClass(context, CM_VnoteToForm.class)
                .setType("audio/amr").putExtra("filename", file).putExtra("vnotedir", 0)
                .putExtra("vnoteid", draft).putExtra("recduration", 3000).putExtra("vnote_operation", 100)).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        type(screen.get(), "9135550111", "9135550112");
        // the device is turned: the screen is built again and keeps its recipients
        CM_VnoteToForm form = screen.recreate().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        form.findViewById(R.id.toSendBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", column(draft, "dir_id"));
        String mdns = column(draft, "recipient_mdns");
        assertTrue(mdns, mdns != null && mdns.contains("9135550111") && mdns.contains("9135550112"));
    }

    @Test
    public void forwardingSendsACopyToANewRecipientAndAnInvalidOneIsRefused() {
        ContentValues v = new ContentValues();
        v.put("guid", "guid-fwd");
        v.put("sender_mdn", "9135550101");
        v.put("dir_id", 3);
        VnoteUtils.updateVnote(context, draft, v);
        // as the playback form forwards the open note (operation 101)
        CM_VnoteToForm form = open(new Intent(Intent.ACTION_SEND).setClass(context, CM_VnoteToForm.class)
                .setType("audio/amr").putExtra("filename", file).putExtra("vnotedir", 3)
                .putExtra("vnoteid", draft).putExtra("recduration", 3000).putExtra("vnote_operation", 101));
        int copy = ReflectionHelpers.getField(form, "fwdVnoteId");
        assertTrue(copy > draft);
        // no recipient yet: the send button is off; an address that is neither a number nor an
        // e-mail is refused with the screen's message and leaves it off
        Button send = form.findViewById(R.id.toSendBtn);
        assertFalse(send.isEnabled());
        type(form, "alice,");
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_message_invalid_recipients),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertFalse(send.isEnabled());

        type(form, "9135550113");
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
        assertEquals("1", column(copy, "dir_id"));
        assertEquals("9135550113", column(copy, "recipient_mdns"));
        assertEquals("guid-fwd", column(copy, "forward_to_guid"));
        assertEquals("9135550101", column(copy, "previous_sender"));
        assertEquals("3", column(draft, "dir_id"));
    }

    @Test
    public void aDebugCodeInTheToFieldSetsTheLogLevelItNames() {
        CM_VnoteToForm form = open(new Intent(context, CM_VnoteToForm.class).putExtra("vnote_operation", 100));
        EditText field = form.findViewById(R.id.recipientEdit);
        type(form, "#*2632#");
        assertEquals(2, ConfigStore.getInstance().readInt(1031, 0, 0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aSentNotesRecipientsStayWhereTheUserScrolledOnReturn() {
        CM_VnoteToForm form = open(new Intent(Intent.ACTION_SEND).setClass(context, CM_VnoteToForm.class)
                .setType("audio/amr").putExtra("filename", file).putExtra("vnotedir", 0)
                .putExtra("vnoteid", draft).putExtra("recduration", 3000).putExtra("vnote_operation", 100));
        type(form, "9135550111", "9135550112", "9135550113", "9135550114", "9135550115",
                "9135550116", "9135550117", "9135550118", "9135550119", "9135550120");
        form.findViewById(R.id.toSendBtn).performClick();
        ShadowLooper.idleMainLooper();
        // the sent note's recipients, scrolled down; the user leaves the screen and comes back
        ActivityController<CM_VnoteRecipientsForm> screen = Robolectric.buildActivity(CM_VnoteRecipientsForm.class,
                new Intent(context, CM_VnoteRecipientsForm.class).putExtra("vnote_id", draft).putExtra("vnote_dir", 1))
                .setup();
        ListView list = screen.get().getListView();
        assertEquals(10, list.getCount());
        list.setSelection(5);
        ShadowLooper.idleMainLooper();
        assertEquals(5, list.getFirstVisiblePosition());
        screen.pause().stop().restart().resume();
        // the reloaded list keeps its rows and its place
        assertEquals(10, list.getCount());
        ShadowLooper.idleMainLooper();
        assertEquals(5, list.getFirstVisiblePosition());
        screen.pause().stop().destroy();
    }
}
