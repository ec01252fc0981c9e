package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.holders.IntRef;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Compose: a recorded draft addressed and sent on the To screen goes to the outbox; no recipients is refused. */
@RunWith(RobolectricTestRunner.class)
public class ComposeJobTest {
    private Context context;
    private int draft;
    private String file;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // what the record form does when recording starts: a draft and its audio part
        draft = VnoteUtils.createVnote(context, "Me", "", "", "", "", new IntRef());
        file = VnoteUtils.buildFileName(draft, 18);
        assertTrue(VnoteUtils.saveMimeInfo(context, draft, file, 18, 0, 0));
        context.openFileOutput(file, 0).close();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CM_App.class, "started", false);
    }

    private CM_VnoteToForm open(int operation, String recipients) {
        // as the record form hands a recorded note to the To screen
        Intent send = new Intent(Intent.ACTION_SEND).setClass(context, CM_VnoteToForm.class).setType("audio/amr")
                .putExtra("filename", file).putExtra("vnotedir", 0).putExtra("vnoteid", draft)
                .putExtra("fwd_vnoteid", draft).putExtra("recduration", 3000)
                .putExtra("vnote_operation", operation).putExtra("recipients", recipients);
        CM_VnoteToForm form = Robolectric.buildActivity(CM_VnoteToForm.class, send).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return form;
    }

    private String column(String name) {
        Cursor c = context.getContentResolver().query(VnotesUris.VNOTES_URI, new String[] {name},
                "_id=" + draft, null, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void sendingToTwoRecipientsPutsTheNoteInTheOutbox() {
        CM_VnoteToForm form = open(100, "9135550111,9135550112");
        form.findViewById(R.id.toSendBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
        assertEquals("1", column("dir_id"));
        String mdns = column("recipient_mdns");
        assertTrue(mdns, mdns.contains("9135550111") && mdns.contains("9135550112"));
    }

    @Test
    public void anEmptyRecipientListIsRefused() {
        CM_VnoteToForm form = open(101, "");
        form.onClick(form.findViewById(R.id.toSendBtn));
        ShadowLooper.idleMainLooper();
        assertFalse(form.isFinishing());
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_message_invalid_recipients),
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        assertEquals("0", column("dir_id"));
    }
}
