package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.app.VnotesUris;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Bulk delete and move to SD card from the inbox's selection, and restore from the deleted folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderJobTest {
    private Context context;

    private static long note(String mdn, long when) {
        return Notes.insert(3, null, mdn, when, null, null, 11, null);
    }

    private int dir(long id) {
        Cursor c = context.getContentResolver().query(VnotesUris.VNOTES_URI, new String[] {"dir_id"},
                "_id=" + id, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Before
    public void setUp() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        // a delete cancels the notification timers that the start task sets up
        Notes.startTaskRun();
        Notes.clear();
    }

    @After
    public void tearDown() {
        Engine.forgetStart();
    }

    @Test
    public void bulkDeleteMovesCheckedNotesToDeletedAndRestoreBringsThemBack() {
        long old = note("9135550101", 1000L), middle = note("9135550102", 2000L), newest = note("9135550103", 3000L);
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = inbox.getListView();
        // checking rows opens the selection bar; its delete moves the checked notes
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        inbox.actionMode.getMenu().performIdentifierAction(R.id.menu_cab_delete, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(6, dir(newest));
        assertEquals(6, dir(middle));
        assertEquals(3, dir(old));
        assertEquals(1, list.getAdapter().getCount());

        // the deleted folder's menu opens the restore screen; its button restores the checked notes
        CM_DeletedFolderForm trash = Robolectric.buildActivity(CM_DeletedFolderForm.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, trash.getListView().getAdapter().getCount());
        shadowOf(trash).clickMenuItem(R.id.menu_delete_restore_to_inbox);
        Intent next = shadowOf(trash).getNextStartedActivity();
        CM_DeletedForm restore = Robolectric.buildActivity(CM_DeletedForm.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ListView deleted = restore.getListView();
        assertEquals(2, deleted.getAdapter().getCount());
        deleted.setItemChecked(0, true);
        deleted.setItemChecked(1, true);
        restore.findViewById(R.id.restoreButton).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, dir(newest));
        assertEquals(3, dir(middle));
        assertEquals(3, VnoteUtils.countVnotesInDir(context, 3));
        assertEquals(0, VnoteUtils.countVnotesInDir(context, 6));
    }

    @Test
    @Config(shadows = {AndroidDialogs.class, InboxDialogs.class})
    public void selectionBarMovesCheckedNoteToSdCard() {
        long kept = note("9135550101", 1000L);
        Notes.insert(3, null, "9135550102", 2000L, null, null, 11, "#!AMR\nframes");
        // an SD card mounted with room on it
        Notes.mountSdCard();
        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = inbox.getListView();
        list.setItemChecked(0, true);
        inbox.actionMode.getMenu().performIdentifierAction(R.id.menu_cab_move_to_sd_card, 0);
        Dialog moving = inbox.movingDialog;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // "Moving 1 of 1 message…" has closed and the moved toast shows
        assertFalse(moving.isShowing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("1 message moved to the SD card", toast.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept, list.getAdapter().getItemId(0));
        assertEquals(1, VnoteUtils.countVnotesInDir(context, 5));
    }

    /**
     * The inbox with Android's dialogs. Robolectric keeps the shadow that a class's first object got in a
     * sandbox, and earlier tests built the inbox with its own; a shadow of the inbox gives it a fresh one.
     */
    @Implements(CM_VnoteInbox.class)
    public static class InboxDialogs extends AndroidDialogs {
    }
}
