/*
 * Reads the Android contacts provider. loadContact resolves a phone number or e-mail address to
 * one contact and fills a ContactEntry with its id, name, label, contact URI and flag bits.
 * getInstance lazily builds the singleton. On first use it matches a config string against
 * pbTypeTable to pick a phonebook variant, then takes that variant's projection and extra column
 * from projectionTable and entryTypeTable. If no projection matches, it falls back to
 * rawContactColumns.
 */
package com.lanrerex.integration.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;

public final class ContactsQuery
{
  protected static String actionKey = "action";
  protected static String pbTypeKey = "pbtype";
  protected static String entryTypeKey = "entrytype";
  protected static String entryIdKey = "entryid";
  protected static final String[] phoneColumns = { "person", "number", "label", "type", "isprimary" };

  protected static final String[] phoneKeyColumns = { "number", "number_key", "label", "type", "isprimary" };
  protected static final String[] personOrgColumns = { "person", "company", "title", "label", "type", "isprimary" };

  protected static final String[] orgColumns = { "company", "title", "label", "type", "isprimary" };
  protected static final String[] dataPersonColumns = { "person", "kind", "type", "label", "isprimary", "data", "aux_data" };

  protected static final String[] dataColumns = { "kind", "type", "label", "isprimary", "data", "aux_data" };
  protected static final String[] groupMemberColumns = { "_id", "group_id", "person" };

  protected static final String[] groupPersonColumns = { "group_id", "person" };
  protected static final String[] groupColumns = { "_id", "name", "notes" };

  protected static final String[] groupSyncColumns = { "_id", "name", "notes", "should_sync" };

  protected static int cacheVersion = 0;
  protected static final String[] rawContactColumns = { "_id", "name", "notes", "starred", "send_to_voicemail", "custom_ringtone", "_sync_account" };

  protected static final String[] rawContactExtraColumns = { "_id", "name", "notes", "starred", "send_to_voicemail", "custom_ringtone", "_sync_account", "extra_group" };

  protected static final String[] rawContactSyncColumns = { "_id", "name", "notes", "starred", "send_to_voicemail", "custom_ringtone", "_sync_account", "sync_server_id" };

  protected static final String[] idColumns = { "_id" };
  protected static final String[] personNumberColumns = { "person", "number" };

  protected static final String[] personNumberKeyColumns = { "person", "number_key" };
  protected static final String[] personColumns = { "person" };

  protected static final String[] idOnlyColumns = { "_id" };

  protected static final String[] lookupColumns = { "_id", "display_name", "type", "label", "lookup" };

  protected static final String[] emailColumns = { "contact_id", "data2", "is_primary", "data3", "display_name" };

  protected static String[] projection = null;
  private static ContactsQuery instance = null;
  protected static int pbType = -1;

  protected static String entryType = null;

  /**
   * The variant number found here keys both projectionTable and entryTypeTable.
   */
  protected static PbTypeEntry[] pbTypeTable = { new PbTypeEntry("sdk", 1), new PbTypeEntry("HERO200", 2), new PbTypeEntry("SPH-M900", 3) };

  protected static ProjectionEntry[] projectionTable = { new ProjectionEntry(1, rawContactColumns), new ProjectionEntry(2, rawContactExtraColumns), new ProjectionEntry(3, rawContactSyncColumns) };

  /**
   * For each variant, the column its projection adds beyond rawContactColumns, or null for the
   * plain set.
   */
  protected static EntryTypeEntry[] entryTypeTable = { new EntryTypeEntry(1, null), new EntryTypeEntry(2, "extra_group"), new EntryTypeEntry(3, "sync_server_id") };

  protected static ProviderEntry[] providerTable = { new ProviderEntry("Google", 1), new ProviderEntry("Exchange", 2), new ProviderEntry("HtcPC", 3) };

  protected static KindEntry[] kindTable = { new KindEntry(2, "0", 1), new KindEntry(2, "1", 2), new KindEntry(2, "2", 3), new KindEntry(3, "100", 1), new KindEntry(3, "101", 2) };

  private ContactsQuery() {}

  // Looks up a phone number (type 30) or an e-mail address (type 8); returns 0 on a match, 7 otherwise.
  public static int loadContact(String addr, int type, ContactEntry entry)
  {
    // Only found is reset; the other fields keep earlier values when nothing matches.
    entry.found = false;

    int result;
    // Null or empty input returns 7 without a query; a type other than 30 or 8 also queries
    // nothing and ends with 7, because found stays false.
    if ((addr == null) || (addr.length() == 0))
    {
      result = 7;
    }
    else
    {
      Cursor cursor = null;
      long contactId = 0L;
      boolean found = false;
      if (type == 30)
      {
        try
        {
          // Uri.encode escapes characters such as + or spaces so the number fits into one path
          // segment.
          Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(addr));
          cursor = CM_App.getInstance().getApplicationContext().getContentResolver().query(uri, lookupColumns, null, null, null);
          // An empty cursor is closed and nulled here, so the single null check below covers both
          // no rows and no cursor.
          if ((cursor != null) && (cursor.getCount() <= 0))
          {
            cursor.close();
            cursor = null;
          }
        }
        catch (Exception localException)
        {
          // Any exception from the provider ends the lookup with 7 after closing the cursor.
          if (cursor != null)
            cursor.close();
          return 7;
        }

        if (cursor == null) {
          return 7;
        }

        // Only the first row is read; other contacts with the same number are ignored.
        found = cursor.moveToFirst();

        if (found)
        {
          int idIdx = cursor.getColumnIndex("_id");
          int typeIdx = cursor.getColumnIndex("type");
          int labelIdx = cursor.getColumnIndex("label");
          int nameIdx = cursor.getColumnIndex("display_name");
          int entryType = cursor.getInt(typeIdx);
          String label = cursor.getString(labelIdx);
          String name = cursor.getString(nameIdx);
          contactId = entry.contactId = cursor.getLong(idIdx);

          // Maps the provider's phone type to flag bits, with 4 for unlisted types; e.g. type 3
          // gives 8 and type 5 gives 34.
          int itemType = 4;
          switch (entryType)
          {
          case 0:
            itemType = 8192;
            break;
          case 2:
            itemType = 4;
            break;
          case 3:
            itemType = 8;
            break;
          case 7:
            itemType = 64;
            break;
          case 5:
            itemType = 34;
            break;
          case 6:
            itemType = 16;
            break;
          case 1:
            itemType = 2;
            break;
          case 4:
            itemType = 40;
          }

          entry.flags = itemType;
          entry.label = label;
          entry.name = name;
        }

      }
      else if (type == 8)
      {
        try
        {
          // Same pattern as the phone branch, but the lookup is by e-mail address and uses the
          // e-mail columns.
          Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(addr));
          cursor = CM_App.getInstance().getApplicationContext().getContentResolver().query(uri, emailColumns, null, null, null);
          if ((cursor != null) && (cursor.getCount() <= 0))
          {
            cursor.close();
            cursor = null;
          }
        }
        catch (Exception localException)
        {
          if (cursor != null)
            cursor.close();
          return 7;
        }

        if (cursor == null) {
          return 7;
        }

        found = cursor.moveToFirst();

        if (found) {
          int idIdx = cursor.getColumnIndex("contact_id");
          int typeIdx = cursor.getColumnIndex("data2");
          int isPriIdx = cursor.getColumnIndex("is_primary");
          int labelIdx = cursor.getColumnIndex("data3");
          int nameIdx = cursor.getColumnIndex("display_name");
          int isPri = cursor.getInt(isPriIdx);
          // data2 holds the e-mail type and data3 its custom label.
          int entryType = cursor.getInt(typeIdx);
          String label = cursor.getString(labelIdx);
          String name = cursor.getString(nameIdx);
          contactId = entry.contactId = cursor.getInt(idIdx);

          // E-mail types map to bits, with 64 as the default; the primary marker then sets bit 1,
          // so a primary type-1 address gives 2 | 1 = 3.
          int itemType = 64;
          switch (entryType)
          {
          case 0:
            itemType = 8192;
            break;
          case 1:
            itemType = 2;
            break;
          case 2:
            itemType = 8;
            break;
          case 3:
            itemType = 64;
          }

          entry.flags = itemType;
          entry.flags |= (isPri == 1 ? 1 : 0);

          entry.label = label;
          entry.name = name;
        }

      }

      // Both branches meet here; the URI appends contactId to Contacts.CONTENT_URI, and the cursor
      // is closed either way.
      if (found)
      {
        entry.found = true;
        entry.uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

        entry.type = 1;
        if (cursor != null)
          cursor.close();
        result = 0;
      } else {
        if (cursor != null)
          cursor.close();
        result = 7;
      }

    }

    return result;
  }

  public static ContactsQuery getInstance()
  {
    // Tables are resolved only on the first call, so later config changes do not alter pbType,
    // projection or entryType.
    if (instance == null)
    {
      instance = new ContactsQuery();

      // pbType stays -1 when the string is null or matches no name; the match is exact and
      // case-sensitive, so "sdk" gives 1 and "SDK" gives -1.
      String type = ConfigStore.getInstance().getRawString(12);

      int pb = -1;
      int idx;
      if (type != null)
        for (idx = 0; idx < pbTypeTable.length; idx++)
        {
          if (pbTypeTable[idx].name.compareTo(type) != 0) {
            continue;
          }
          pb = pbTypeTable[idx].value;
          break;
        }
      pbType = pb;

      projection = null;
      for (idx = 0; idx < projectionTable.length; idx++)
      {
        if (projectionTable[idx].pbType != pb)
          continue;
        projection = projectionTable[idx].columns;
        break;
      }

      // With pbType -1 no projectionTable row matches, so the seven rawContactColumns are used and
      // a debug line is logged.
      if (projection == null)
      {
        Logger.logDebug(34, "pb projection not found");
        projection = rawContactColumns;
      }

      // idx is reused to hold pbType; entryType becomes null for variant 1 or no match,
      // "extra_group" for 2, and "sync_server_id" for 3.
      entryType = null;
      idx = pbType;
      for (int i = 0; i < entryTypeTable.length; i++)
      {
        if (entryTypeTable[i].code != idx)
          continue;
        entryType = entryTypeTable[i].extraColumn;
        break;
      }
    }

    return instance;
  }
}
