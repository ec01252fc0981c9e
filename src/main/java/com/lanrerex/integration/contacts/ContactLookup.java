/*
 * Resolves a phone number or e-mail address to an Android contact and fills a caller-supplied
 * ContactInfo, returning 0 on a match and 7 otherwise. lookupContact is static and builds its
 * provider URI and projection itself, so it does not depend on getInstance having run. getInstance
 * lazily creates the singleton and, on its first call only, sets the shared statics pbType,
 * pbProjection and pbName. It does this by matching the configured device model string against
 * deviceModels, then looking up that device code in projections and syncServerIds. The remaining
 * tables are fixed column-name and code arrays declared alongside.
 */
package com.lanrerex.integration.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class ContactLookup 
{
  //----- key names ------------------------------------------------------------
  protected static String KEY_ACTION = "action";
  protected static String KEY_PB_TYPE = "pbtype";
  protected static String KEY_ENTRY_TYPE = "entrytype";
  protected static String KEY_ENTRY_ID = "entryid";

  
  // phone projection
  protected static final String[] phoneProjection = 
  {
      "person",
      "number",
      "label",
      "type",
      "isprimary"
  }; 
  
  protected static final String[] phoneKeyProjection = 
  {
    "number",
    "number_key",
    "label",
    "type",
    "isprimary"
  };
  
  protected static final String[] orgProjection = 
  {
    "person",
    "company",
    "title",
    "label",
    "type",
    "isprimary"
  };
  
  protected static final String[] orgDataProjection = 
  {
    "company",
    "title",
    "label",
    "type",
    "isprimary"
  };
  
  protected static final String[] dataProjection = 
  {
    "person",
    "kind",
    "type",
    "label",
    "isprimary",
    "data",
    "aux_data"
  };
  
  protected static final String[] dataDetailProjection = 
  {
    "kind",
    "type",
    "label",
    "isprimary",
    "data",
    "aux_data"
  };
  
  protected static final String[] groupMembershipProjection = 
  {
    "_id",
    "group_id",
    "person"
  };
  
  protected static final String[] groupMemberProjection = 
  {
    "group_id",
    "person"
  };
  
  protected static final String[] groupProjection = 
  {
    "_id",
    "name",
    "notes"
  };

  protected static final String[] groupSyncProjection = 
  {
    "_id",
    "name",
    "notes",
    "should_sync"
  };
  
  
  protected static int pbTypeCounter = 0;
  
  //----- default projections -----
  protected static final String[] defaultProjection = 
  {
      "_id",
      "name",
      "notes",
      "starred",
      "send_to_voicemail",
      "custom_ringtone",
      "_sync_account"
  };
  
  // this projection is used for device code 2
  protected static final String[] extraGroupProjection =
  {
      "_id",
      "name",
      "notes",
      "starred",
      "send_to_voicemail",
      "custom_ringtone",
      "_sync_account",
      "extra_group"
  };
  
  // this projection is used for device code 3
  protected static final String[] syncServerProjection = 
  {
      "_id",
      "name",
      "notes",
      "starred",
      "send_to_voicemail",
      "custom_ringtone",
      "_sync_account",
      "sync_server_id"
  };
  
  //----- basic projections -----
  protected static final String[] idProjection = 
  {
    "_id"
  };
  
  protected static final String[] personNumberProjection = 
  {
    "person",
    "number"
  };
  
  protected static final String[] personNumberKeyProjection = 
  {
    "person",
    "number_key"
  };
  
  protected static final String[] personProjection =
  {
    "person"
  };
  
  protected static final String[] idOnlyProjection =
  {
    "_id"
  };
  
  /**
   * Columns requested from the PhoneLookup filter URI; lookupContact reads them by name through
   * getColumnIndex, so their order here does not matter.
   */
  protected static final String[] phoneLookupProjection = 	new String[] 
  {
    "_id",
    "display_name",
    "type",
    "label",
    "lookup"
  };
  
    /**
     * Columns requested for e-mail lookups; data2 carries the e-mail type and data3 the custom
     * label, and both are read by name rather than by position.
     */
    protected static final String[] emailLookupProjection = 	new String[] 
    {
      "contact_id",
      "data2",
      "is_primary",
      "data3",
      "display_name"
    };
    
  /**
   * Chosen by getInstance from projections for the detected device code; after getInstance runs it
   * is never null, because an unmatched code falls back to defaultProjection.
   */
  protected static String[] pbProjection = null;
  
  private static ContactLookup instance = null;
  
  /**
   * Device code detected from the configured model; stays -1 before getInstance runs or when the
   * model matches no entry in deviceModels.
   */
  protected static int pbType = -1;
  /**
   * Column name taken from syncServerIds for the detected device code; null for code 1, whose
   * entry has a null label, and for an unmatched model.
   */
  protected static String pbName = null;
  
  //----- used to detect device type ------------------------------------------- 
  //---------------------------------------------------------------------------
  protected static DeviceModel[] deviceModels = 
  {
    new DeviceModel ("sdk", 1),
    new DeviceModel ("HERO200", 2),
    new DeviceModel ("SPH-M900", 3)
  };
  
  //----- projections associated to device type ---------------------------------
  //-----------------------------------------------------------------------------
  protected static ProjectionEntry[] projections = 
  {
    new ProjectionEntry (1, defaultProjection), 
    new ProjectionEntry (2, extraGroupProjection),
    new ProjectionEntry (3, syncServerProjection)    
  };
  
  // phonebook name associated to device type
  protected static KindEntry[] syncServerIds =
  {
    new KindEntry (1, null),
    new KindEntry (2, "extra_group"),
    new KindEntry (3, "sync_server_id")
  };
  
  // vendor names and their codes
  protected static VendorEntry[] vendors = 
  {
    new VendorEntry ("Google", 1),
    new VendorEntry ("Exchange", 2),
    new VendorEntry ("HtcPC", 3) 
  };
  
  /**
   * Each entry pairs a device code with a label string and a kind number; for example, device code
   * 3 with label "101" gives kind 2.
   */
  protected static KindEntry[] kinds = 
  {
    new KindEntry (2, "0", 1),
    new KindEntry (2, "1", 2),
    new KindEntry (2, "2", 3),
    
    new KindEntry (3, "100", 1),
    new KindEntry (3, "101", 2)
    
  };
  
  
  /**
   * Looks up id as a phone number when lookupType is 30 or as an e-mail address when it is 8; any
   * other lookupType leaves the cursor null and returns 7. info must be non-null because it is
   * written before anything else. On success the method returns 0 and sets info.found, uri,
   * contactId, matchType, phoneType, label and displayName. On every failure it returns 7 and
   * leaves info.found false.
   */
  public static int lookupContact (String id, int lookupType, ContactInfo info)
  {
    Cursor cursor = null;
    
    // Clearing found first means a reused ContactInfo never reports a stale match; the other
    // fields keep their previous values when the lookup fails.
    info.found = false;
    
    // A null or empty id is rejected before any provider query is made.
    if ((id == null) || (id.length() == 0)) {
      return 7;
    }

    try {
      
      // phone number lookup
      if (lookupType == 30) {
        Uri uri = null;

        if (id != null) {
          // Uri.encode escapes the number so characters such as '+' or '/' stay inside a single
          // path segment of the filter URI.
          uri = Uri.withAppendedPath (ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode (id));
          cursor = CM_App.getInstance ().getApplicationContext ().getContentResolver ().query (uri, phoneLookupProjection, null, null, null);
          // An empty result is closed and nulled here, so the shared null check after the try
          // returns 7 for both a missing match and a failed query.
          if ((cursor != null) && (cursor.getCount () <= 0)) {
            cursor.close ();
            cursor = null;
          }
        }
        
      }
      // e-mail lookup
      else if (lookupType == 8) {
        Uri uri = null;

        if (id != null) {
          // The e-mail lookup URI filters Email data rows by the encoded address in the same way
          // the phone branch filters by number.
          uri = Uri.withAppendedPath (ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode (id));
          cursor = CM_App.getInstance ().getApplicationContext ().getContentResolver ().query (uri, emailLookupProjection, null, null, null);
          if ((cursor != null) && (cursor.getCount () <= 0)) {
            cursor.close ();
            cursor = null;
          }
        }
        
      }
    } 
    catch (Exception ex) {   
      // Any exception from the query, such as a SecurityException thrown when contacts access is
      // not granted, closes the cursor and reports 7 instead of propagating.
      if (cursor != null) {
        cursor.close ();
      }
      
      return 7;
    }

    if (cursor == null) {
      return 7;
    }
    
    boolean found = false;
    long dbId = 0;
    
    // Only the first row is used, so when several contacts share the number or address, whichever
    // row the provider returns first wins.
    if (cursor.moveToFirst ()) 
    {
      int typeIdx, labelIdx, primaryIdx;
      // Common fields
      int nameIdx, idIdx;
      
      String name;
      int type;
      String label;
      
      if (lookupType == 30) {
        idIdx =  cursor.getColumnIndex ("_id");
        typeIdx = cursor.getColumnIndex ("type");
        labelIdx = cursor.getColumnIndex ("label");
        nameIdx = cursor.getColumnIndex ("display_name");
        int phoneType = cursor.getInt(typeIdx);
        label = cursor.getString (labelIdx);
        name = cursor.getString (nameIdx);
        dbId = cursor.getLong(idIdx);
        info.contactId = dbId;
        
        // map the provider's phone type to address type flags
        switch (phoneType) {
          case 0:
            type = 8192;
            break;
          case 1:
            type = 2;
            break;
          case 2:
            type = 4;
            break;
          case 3:
            type = 8;
            break;
          case 4:
            // The two fax cases combine the bit 32 with the home or work bit: work fax gives 32 |
            // 8 = 40 and home fax gives 32 | 2 = 34.
            type = 40;
            break;
          case 5:
            type = 34;
            break;
          case 6:
            type = 16;
            break;
          case 7:
            type = 64;
            break;
          default:
            type = 4;
            break;
        }
      }
      else {
        idIdx = cursor.getColumnIndex ("contact_id");
        typeIdx = cursor.getColumnIndex ("data2");
        primaryIdx = cursor.getColumnIndex ("is_primary");
        labelIdx = cursor.getColumnIndex ("data3");
        nameIdx = cursor.getColumnIndex ("display_name");
        int kind;
        int primary;
        primary = cursor.getInt(primaryIdx);
        kind = cursor.getInt(typeIdx);
        label = cursor.getString (labelIdx);
        name = cursor.getString (nameIdx);
        // contact_id is read with getInt and widened to long, whereas the phone branch reads _id
        // with getLong.
        dbId = cursor.getInt(idIdx);
        info.contactId = dbId;
        
        // map the provider's e-mail type to address type flags
        switch (kind) {
          case 0:
            type = 8192;
            break;
          case 1:
            type = 2;
            break;
          case 2:
            type = 8;
            break;
          case 3:
            type = 64;
            break;
          default:
            type = 64;
            break;
        }
        // flag the primary address
        type = (primary == 1 ? 1 : 0) | type;
      }
      
      found = true;
      info.phoneType = type;
      info.label = label;
      info.displayName = name;
    } 
    
    if (found == true)
    {      
      info.found = true;
      // dbId is a contact id in both branches (PhoneLookup._ID or Email contact_id), so the URI
      // always points into the Contacts table.
      info.uri = ContentUris.withAppendedId (ContactsContract.Contacts.CONTENT_URI, dbId);
      // Every successful lookup reports match type 1, whichever branch produced it.
      info.matchType = 1;
      
      // close the cursor
      if (cursor != null) {
        cursor.close ();
      }
      return 0;
    }
         
    // close the cursor
    if (cursor != null) {
      cursor.close ();
    }
    
    // Reached only when moveToFirst fails on a non-null cursor, which is closed above just as on
    // the success path.
    return 7;
  }

  /**
   * Creates the singleton on first use and initialises the static device state once; later calls
   * return the same instance without reading the configuration again.
   */
  public static ContactLookup getInstance ()
  {
    if (instance == null) {
      instance = new ContactLookup ();
      
      ConfigHost host = ConfigHost.getInstance ();
      int i;
      String model = null;
      
      // Configuration key 12 supplies the model string, which is compared exactly and
      // case-sensitively. For example, "HERO200" gives code 2, which selects extraGroupProjection
      // and sets pbName to "extra_group".
      model = host.getString (12);
      
      int code = -1;
      
      if (model != null) {
        for (i = 0; i < deviceModels.length; i++) {
          if (deviceModels[i].model.compareTo (model) == 0) {
            code = deviceModels[i].code;
            break;
          }
        }
      }
      
      pbType = code;
      
      // find the ContactsProvider projection string 
      for (i = 0; i < projections.length; i++) {
        if (projections[i].pbType == code) {
          break;
        }
      }
      
      if (i < projections.length) {
        pbProjection = projections[i].columns;
      }
      
      else {
        pbProjection = null;
      }
      
      // An unmatched or missing model is logged and falls back to defaultProjection, the same
      // columns that device code 1 uses.
      if (pbProjection == null) {
        DebugLog.logDebug (34, "pb projection not found");
        pbProjection = defaultProjection;
      }
      
      for (i = 0; i < syncServerIds.length; i++) {
        if (syncServerIds[i].type == pbType) {
          pbName = syncServerIds[i].label;
          break;
        }
      }
      
      // When the loop runs off the end without a match, pbName is set to null explicitly.
      if (i == syncServerIds.length) {
        pbName = null;
      }
    }
        
    return instance;
  }
  
  /**
   * Private so that instances come only from getInstance.
   */
  private ContactLookup () 
  {
    
  }
}
