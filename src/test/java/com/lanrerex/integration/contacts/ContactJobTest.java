package com.lanrerex.integration.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanrerex.app.vnotes.VnoteUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contacts: a sender's number is shown as the name and kind of number the phone book holds. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobTest {

    /** The phone book: answers phone lookups from the people it holds. */
    public static class PhoneBook extends ContentProvider {
        static int queries;
        private static final Object[][] PEOPLE = {
            {11L, "Bob Baker", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, "9135550142"},
            {12L, "Office", ContactsContract.CommonDataKinds.Phone.TYPE_WORK, null, "9135550199"},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries++;
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "display_name", "type", "label", "lookup"});
            String number = uri.getLastPathSegment().replaceAll("[^0-9]", "");
            for (Object[] person : PEOPLE) {
                if (person[4].equals(number)) {
                    rows.addRow(person);
                }
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void tearDown() {
        VnoteUtils.clearCaches();
        PhoneBook.queries = 0;
    }

    @Test
    public void numberResolvesToNameAndKind() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        int[] lines = new int[1];
        ContactInfo bob = VnoteUtils.lookupContact("913-555-0142", lines);
        assertEquals("Bob Baker", bob.displayName);
        // a mobile number is kind 4
        assertEquals(4, bob.phoneType);
        assertEquals(4, lines[0]);
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/11", bob.uri.toString());
        // a work number is kind 8
        assertEquals(8, VnoteUtils.lookupContact("9135550199", null).phoneType);

        // an unknown number has no contact, and is not asked for again
        assertNull(VnoteUtils.lookupContact("9135550100", null));
        assertNull(VnoteUtils.lookupContact("9135550100", null));
        // a known one is answered from the cache, with its kind
        lines[0] = 0;
        assertEquals("Bob Baker", VnoteUtils.lookupContact("913-555-0142", lines).displayName);
        assertEquals(4, lines[0]);
        assertEquals(3, PhoneBook.queries);
    }
}
