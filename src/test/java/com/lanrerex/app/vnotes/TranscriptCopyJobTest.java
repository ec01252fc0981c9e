package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.lanrerex.integration.app.Engine;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Playback: copying a text note's transcript puts it on the clipboard and ends the selection. */
@RunWith(RobolectricTestRunner.class)
public class TranscriptCopyJobTest {
    private ActivityController<CM_VnotePlaybackForm> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        Engine.forgetStart();
    }

    @Test
    public void copyingTheTranscriptEndsTheSelection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Notes.startTaskRun();
        // a text note in the inbox, its transcript stored in the app's files
        long id = Notes.insert(3, null, "9135550101", 1000L, null, null, 1, "Call me back after five");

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
