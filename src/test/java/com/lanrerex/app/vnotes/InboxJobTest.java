package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerex.integration.app.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The folder jobs: the inbox lists the provider's notes, search finds them, the widget counts. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobTest {
    private Context context;
    private long oldRead, middleUnread, newestUnread;

    // One inbox note with an audio part, as the MMS engine stores a delivered voicemail.
    private static long note(String name, String mdn, long when, int status, String transcript) {
        return Notes.insert(3, name, mdn, when, status, transcript, 11, null);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Notes.clear();
        oldRead = note("Alice Archer", "9135550101", 1000L, 2, "call me about the dentist");
        middleUnread = note("Bob Baker", "9135550102", 2000L, 0, "lunch on friday");
        newestUnread = note("Carol Cole", "9135550103", 3000L, 0, "package arrived");
    }

    @After
    public void tearDown() {
        Engine.forgetStart();
    }

    @Test
    public void launcherOpensInboxListingNotesNewestFirstWithUnreadMarked() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(CM_VnoteInbox.class.getName(), info.activityInfo.name);

        CM_VnoteInbox inbox = Robolectric.buildActivity(CM_VnoteInbox.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = inbox.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(newestUnread, list.getAdapter().getItemId(0));
        assertEquals(middleUnread, list.getAdapter().getItemId(1));
        assertEquals(oldRead, list.getAdapter().getItemId(2));

        list.layout(0, 0, 480, 800);
        int unread = background(list.getAdapter().getView(0, null, list));
        assertEquals(unread, background(list.getAdapter().getView(1, null, list)));
        assertNotEquals(unread, background(list.getAdapter().getView(2, null, list)));
    }

    /** Opens a folder from the screen shown, through its drop-down list, as a user picks it. */
    static ListActivity pick(Activity from, int folder) throws Exception {
        from.getActionBar().getCustomView().findViewById(R.id.DropDownSection).performClick();
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(android.R.id.list);
        int position = 0;
        while (folders.getAdapter().getItemId(position) != folder)
            position++;
        folders.performItemClick(null, position, folder);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends ListActivity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(ListActivity.class);
        ListActivity opened = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        return opened;
    }

    @Test
    public void foldersShowOutboxSavedAndDeleted() throws Exception {
        long unsent = Notes.insert(1, "Dave Dunn", "9135550104", 4000L, 2, "running late", 11, null);
        long deleted = Notes.insert(6, "Erin Estes", "9135550105", 5000L, 2, "old news", 11, null);
        Activity inbox = Robolectric.buildActivity(CM_VnoteInbox.class).setup().get();
        ListActivity outbox = pick(inbox, 1);
        assertEquals(1, outbox.getListView().getAdapter().getCount());
        assertEquals(unsent, outbox.getListView().getAdapter().getItemId(0));
        ListActivity trash = pick(inbox, 6);
        assertEquals(1, trash.getListView().getAdapter().getCount());
        assertEquals(deleted, trash.getListView().getAdapter().getItemId(0));
        // the saved folder lives on the SD card: none of the notes above are in it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListActivity saved = pick(inbox, 5);
        assertEquals(0, saved.getListView().getAdapter().getCount());
    }

    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.listItem).getBackground()).getCreatedFromResId();
    }

    private int results(String query) {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        CM_VnoteSearchResultsActivity screen =
                Robolectric.buildActivity(CM_VnoteSearchResultsActivity.class, search).setup().get();
        ShadowLooper.idleMainLooper();
        return screen.getListView().getAdapter().getCount();
    }

    @Test
    public void searchFindsNoteBySenderAndByTranscript() {
        // a search is requested from the inbox, which sets the folder it runs in
        Robolectric.buildActivity(CM_VnoteInbox.class).setup().get().onSearchRequested();
        assertEquals(1, results("carol"));
        assertEquals(1, results("dentist"));
        assertEquals(0, results("nobody"));
        Cursor c = CM_VnoteSearchResultsActivity.searchInbox(context.getContentResolver(), "lunch");
        c.moveToFirst();
        assertEquals(middleUnread, c.getLong(0));
        c.close();
    }

    @Test
    public void widgetShowsUnreadCount() {
        // opening the app restores the unread notes from the provider; a widget placed then shows their count
        Robolectric.buildActivity(CM_VnoteInbox.class).setup();
        ShadowLooper.idleMainLooper();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(CM_VnoteHomeScreenWidget.class, R.layout.vnotes_homescreen_widget);
        TextView counter = widgets.getViewFor(id).findViewById(R.id.counter_text);
        assertEquals("2", counter.getText().toString());
    }
}
