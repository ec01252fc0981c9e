package com.lanrerex.app.vnotes;

import com.lanrerex.vtt.VttPlan;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lanrerex.app.customui.ToastView;
import com.lanrerex.auth.PhoneNumbers;
import com.lanrerex.auth.Strings;
import com.lanrerex.auth.Validation;
import com.lanrerex.build.BuildConfig;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_VnotesContentProvider;
import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.contacts.ContactInfo;
import com.lanrerex.integration.contacts.ContactLookup;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.holders.IntRef;
import com.lanrerex.response.ConfidenceItem;
import com.lanrerex.util.InputValidator;
import com.lanrerex.response.ParsedResponse;
import com.lanrerex.response.ResponseBody;
import com.lanrerex.response.ResponseParser;
import com.lanrerex.vnotes.CreateRequestMessage;
import com.lanrerex.vnotes.CreateResult;
import com.lanrerex.vnotes.DeleteRequest;
import com.lanrerex.vnotes.DeleteRequestMessage;
import com.lanrerex.vnotes.DirCountRequest;
import com.lanrerex.vnotes.DirCountResult;
import com.lanrerex.vnotes.InfoRequest;
import com.lanrerex.vnotes.InfoResult;
import com.lanrerex.vnotes.SendRequest;
import com.lanrerex.vnotes.SendResult;
import com.lanrerex.vnotes.SetReadRequest;
import com.lanrerex.vnotes.SetReadResult;
import com.lanrerex.vnotes.VnoteSnapshot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import com.lanrerex.auth.DateTime;
import com.lanrerex.integration.h.IntHolder;

/**
 * Miscellaneous vnote-related utilities
 */
public final class VnoteUtils {

    public static String welcomeMessage = "Welcome to Voicemail";

    public static String aboutMessage = "About Voicemail-to-Text";

    /** Fields for loading the MIME data */
    public final static String[] recordFieldNames = {

        "duration",
        "record_id",
        "file_type",
        "filename_only",
        "file_size",
        "file_order",
        "transcribe_rate",
        "mime_guid"
    };

    /** Inbox fields for loading the inbox view list */
    public final static String[] inboxColumns = {

        "_id",
        "dir_id",
        "sender_name",
        "sender_mdn",
        "sender_email",
        "subject",
        "recipient_mdns",
        "recipient_emails",
        "previous_sender",
        "guid",
        "in_reply_to_guid",
        "in_reply_to_name",
        "uri",
        "status",
        "out_timestamp",
        "sent_timestamp",
        "recv_timestamp",
        "read_timestamp",
        "repl_timestamp",
        "fwd_timestamp",
        "forward_to_guid",
        "txt_summary",
        "record_id",
        "file_type",
        "file_order",
        "filename_only",
        "file_size",
        "duration",
        "transcribe_rate",
        "mime_guid"
    };

    private static Object cursorLock = new Object();

    /**
     * Converts the given contact line type into a 'mobile' or 'landline' icon.
     * 
     * @param lineType a contact line type, 0 being mobile
     * 
     * @return icon resource for the given contact line type
     */
    public final static int getLineTypeIcon(int lineType) {

        if (lineType == 0) {
            return R.drawable.ic_linetype_mobile;
        } else {
            return R.drawable.ic_linetype_landline;
        }
    }

    /**
     * Retrieves the 'previous' vnote id based on the given vnote id and directory.
     * 
     * @param vnoteId given vnote id
     * @param dirId given directory
     */
    public final static int getPreviousInboxVnoteId(int vnoteId, int dirId) {

        // In the inbox the previous id comes from the open inbox view's cursor order; otherwise
        // the cache supplies the previous id.
        if (dirId == 3 && CM_VnoteInbox.getInstance() != null) {

            Cursor ubcursor = CM_VnoteInbox.getInstance().getListCursor();

            if (ubcursor != null && ubcursor.moveToFirst()) {

                do {

                    int colIdx = ubcursor.getColumnIndex("_id");

                    int id = ubcursor.getInt(colIdx);

                    if (id == vnoteId) {

                        // If the vnote is the first row of the view, -1 is returned; there is no
                        // cache fallback.
                        if (ubcursor.moveToPrevious()) {

                            return ubcursor.getInt(colIdx);
                        }

                        return -1;
                    }

                } while (ubcursor.moveToNext());
            }
        }

        return VnoteUtils.getPreviousVnoteId(vnoteId, dirId);
    }

    public final static int getNextUnheardVnoteId(int currRecId, int dirId, Activity activity) {

        if (activity == null) {
            return -1;
        }

        DebugLog.logDebug(6, "getNextUnheardAudioMsgId query executed");

        String fields[] = {
            "_id",
        };

        final String sortOrder = CM_VnoteLazyLoadForm.getSortOrder(VnoteManager.getInstance().getSortOrder());

        Cursor cursor;

        if (dirId == 6) {

            String selection = "dir_id=" + dirId + " AND status & 2 == 0 AND is_deleted!=2";

            cursor =
                activity.getContentResolver().query(CM_VnotesContentProvider.VNOTES_URI, fields, selection,
                    null, sortOrder);

        } else {

            String selection = "dir_id=" + dirId + " AND status & 2 == 0 AND is_deleted=0";

            cursor =
                activity.getContentResolver().query(CM_VnotesContentProvider.VNOTES_URI, fields, selection,
                    null, sortOrder);
        }

        DebugLog.logDebug(6, "getNextUnheardAudioMsgId query finished");

        if (cursor == null) {

            DebugLog.logError(6, "getNextUnheardAudioMsgId - no cursor");
            return -1;
        }

        if (cursor.moveToFirst()) {

            do {
                int vnoteId = cursor.getInt(0);

                // The current vnote is skipped; only a vnote whose first file type is audio
                // counts.
                if (vnoteId != currRecId) {

                    Vector fileTypes = VnoteUtils.getFileTypes(activity, vnoteId, dirId);

                    if (fileTypes != null) {

                        Integer type = (Integer) fileTypes.get(0);

                        if (VnoteUtils.isAudioType(type.intValue())) {

                            cursor.close();

                            return vnoteId;
                        }
                    }
                }

            } while (cursor.moveToNext());
        }

        else {

            DebugLog.logDebug(6, "getNextUnheardAudioMsgId - No unheard messages left");
        }

        cursor.close();

        return -1;
    }

    public final static synchronized int replyToVnoteWithId(int vnoteId, int dirId, boolean bReplyAll,
        Activity activity) {

        if (activity == null) {

            DebugLog.logError(6, "replyToVnoteWithId - no activity");
            return 4;
        }

        // Ids 0 and -1 are never valid vnotes here.
        if (vnoteId == 0 || vnoteId == -1) {

            DebugLog.logError(6, "replyToVnoteWithId - bad ID:" + vnoteId);
            return 4;
        }

        // A reply needs room in the outbox (directory 1) under the plan limit; code 5 reports a
        // full outbox.
        if (!VnoteUtils.hasLineSpace()) {

            return 5;
        }

        Cursor cursor;

        if (!bReplyAll) {

            final String fields[] = {
                "status",
                "dir_id",
                "guid",
                "sender_mdn",
                "sender_email",
            };

            if (dirId == 5) {

                VnoteCache cache = VnoteManager.getVnoteCache(dirId);

                cursor = cache.queryById(activity, vnoteId, fields);

            } else {

                cursor = VnoteUtils.queryVnote(activity, dirId, vnoteId, fields);
            }

        } else {

            final String fields[] = {
                "status",
                "dir_id",
                "guid",
                "sender_mdn",
                "sender_email",
                "recipient_mdns",
                "recipient_emails",
            };

            if (dirId == 5) {

                VnoteCache cache = VnoteManager.getVnoteCache(dirId);

                cursor = cache.queryById(activity, vnoteId, fields);

            } else {

                cursor = VnoteUtils.queryVnote(activity, dirId, vnoteId, fields);
            }
        }

        if (cursor == null) {

            DebugLog.logError(6, "replyToVnoteWithId - empty cursor ");
            return 4;
        }

        if (!cursor.moveToFirst()) {

            cursor.close();
            return 4;
        }

        // Columns are read by position, so the order must match the fields arrays above.
        int colIdx = 0;

        int status = cursor.getInt(colIdx++);
        int dir = cursor.getInt(colIdx++);
        String guid = cursor.getString(colIdx++);
        String senderMDN = cursor.getString(colIdx++);
        String senderEmail = cursor.getString(colIdx++);
        String recipient_mdns = null;
        String recipient_emails = null;
        String replyto = (new String());

        if (bReplyAll) {

            recipient_mdns = cursor.getString(colIdx++);
            recipient_emails = cursor.getString(colIdx++);
        }

        cursor.close();

        if (senderMDN != null && senderMDN.length() > 0) {

            replyto = replyto.concat(senderMDN);

        } else if (senderEmail != null && senderEmail.length() > 0) {

            replyto = replyto.concat(senderEmail);

        } else {

            DebugLog.logError(6, "Error: No sender address found");
            return 2;
        }

        String recipients;

        if (bReplyAll) {

            // The recipient list shouldn't contain the sender or this user's MDN.

            recipients = recipient_mdns;

            if (!TextUtils.isEmpty(recipient_mdns)) {

                if (!TextUtils.isEmpty(senderMDN)) {

                    recipients =
                        Strings.replaceAll(Strings.replaceAll(recipient_mdns, senderMDN + ",", ""),
                            "," + senderMDN, "");
                }

            } else {

                recipients = replyto;
            }

            // When email recipients exist they are added to the MDN list that was built above.
            if (!TextUtils.isEmpty(recipient_emails)) {

                String emails;

                if (!TextUtils.isEmpty(senderEmail)) {

                    emails =
                        Strings.replaceAll(Strings.replaceAll(recipient_emails, senderEmail + ",", ""),
                            "," + senderEmail, "");

                } else {

                    emails = recipient_emails;
                }

                recipients = (TextUtils.isEmpty(recipient_mdns) || TextUtils.isEmpty(recipients)) ? emails
                    : recipients + "," + emails;
            }

            final String userMDN = VnoteManager.getInstance().getPlanInfo().text;

            if (!TextUtils.isEmpty(recipients) && !TextUtils.isEmpty(userMDN)) {

                recipients = VnoteUtils.removeAddress(recipients, userMDN);
            }

        } else {

            recipients = replyto;
        }

        // Format the recipient string correctly

        String formattedAddr = "";

        StringTokenizer st = new StringTokenizer(recipients, ",");

        while (st.hasMoreTokens()) {

            String token = st.nextToken();

            if (PhoneNumberUtils.isGlobalPhoneNumber(token)) {

                token = VnoteUtils.formatPhoneNumber(token);
            }

            formattedAddr = formattedAddr.concat(token + ",");
        }

        if (formattedAddr.length() > 0) {
            formattedAddr = formattedAddr.substring(0, formattedAddr.length() - 1);
        }

        // Status bit 0x40 marks a vnote that must not be replied to.
        if ((status & 0x40L) > 0L) {

            DebugLog.logDebug(6, "replyToVnoteWithId - vnote[" + vnoteId + "] has DONT_REPLY flag set");
            return 2;
        }

        // Only directories 3, 5 and 6 are inbox directories that can be replied to.
        if (dir != 3 && dir != 5 && dir != 6) {

            DebugLog.logError(6, "replyToVnoteWithId - vnote[" + vnoteId + "] is not an inbox vnote");
            return 3;
        }

        if (bReplyAll) {

            final Intent intent = new Intent(activity, CM_VnoteRecordForm.class);

            intent.putExtra("record_form_display_mode", 100);
            intent.putExtra("reply_vnoteid", vnoteId);
            intent.putExtra("reply_to_guid", guid);

            if (senderMDN != null && senderMDN.length() > 0) {

                intent.putExtra("reply_to_name", senderMDN);

            } else if (senderEmail != null && senderEmail.length() > 0) {

                intent.putExtra("reply_to_name", senderEmail);
            }

            intent.putExtra("recipients", formattedAddr);
            intent.putExtra("auto_record", false);

            activity.startActivity(intent);

        } else {

            final Intent intent = new Intent(activity, CM_VnoteRecordForm.class);

            intent.putExtra("record_form_display_mode", 100);
            intent.putExtra("reply_vnoteid", vnoteId);
            intent.putExtra("reply_to_guid", guid);
            intent.putExtra("reply_to_name", formattedAddr);
            intent.putExtra("auto_record", false);

            activity.startActivity(intent);
        }

        return 1;
    }

    /**
     * Finds the position index of the vnote with the given id within the given cursor.
     * 
     * @param vnoteId given vnote id
     * @param cursor current cursor
     * 
     * @return position of the vnote within the cursor, or -1
     */
    public final static synchronized int findVnotePosition(int vnoteId, Cursor cursor) {

        if (cursor != null && cursor.moveToFirst()) {

            int pos = -1;

            do {
                int colIdx = cursor.getColumnIndex("_id");

                pos++;

                int id = cursor.getInt(colIdx);

                if (id == vnoteId) {

                    return pos;
                }

            } while (cursor.moveToNext());
        }

        return -1;
    }

    /**
     * Retrieves the icon resource that represents the contact flags and whether it is an email or not.
     * 
     * @param contactFlags contact flags
     * @param isContact true, if within the Android phonebook
     * @param isEmail true, if the address is an email address
     * 
     * @return icon resource, or 0 if none applies
     */
    public final static int getContactIconRes(int contactFlags, boolean isContact, boolean isEmail) {

        int iconRes = 0;

        if (isContact) {

            if (isEmail) {

                // For contacts the order of the checks decides the icon, so a number with both
                // flags 2 and 4 shows the home icon.
                if ((contactFlags & 2) == 2) {

                    iconRes = R.drawable.ic_contact_email;

                } else if ((contactFlags & 8) == 8) {

                    iconRes = R.drawable.ic_contact_email;

                } else if ((contactFlags & 0x40) == 0x40) {

                    iconRes = R.drawable.ic_contact_email;

                } else if ((contactFlags & 0x2000) == 0x2000) {

                    iconRes = R.drawable.ic_contact_email;
                }

            } else if ((contactFlags & 0x28) == 0x28 || (contactFlags & 0x22) == 0x22) {

                // no icon for these combinations

            } else {

                if ((contactFlags & 2) == 2) {

                    iconRes = R.drawable.ic_contact_home;

                } else if ((contactFlags & 4) == 4) {

                    iconRes = R.drawable.ic_contact_mobile;

                } else if ((contactFlags & 8) == 8) {

                    iconRes = R.drawable.ic_contact_work;

                } else if ((contactFlags & 0x10) != 0x10) {

                    if ((contactFlags & 0x40) == 0x40) {

                        iconRes = R.drawable.ic_contact_others;

                    } else if ((contactFlags & 0x2000) == 0x2000) {

                        iconRes = R.drawable.ic_contact_others;
                    }
                }
            }

        } else {

            if (isEmail) {

                if ((contactFlags & 2) == 2) {

                    iconRes = R.drawable.ic_contact_home_gray;

                } else if ((contactFlags & 8) == 8) {

                    iconRes = R.drawable.ic_contact_work_gray;

                } else if ((contactFlags & 0x40) == 0x40) {

                    iconRes = R.drawable.ic_contact_email_gray;

                } else if ((contactFlags & 0x2000) == 0x2000) {

                    iconRes = R.drawable.ic_contact_email_gray;
                }

            } else if ((contactFlags & 0x28) == 0x28 || (contactFlags & 0x22) == 0x22) {

                // no icon for these combinations

            } else {

                if ((contactFlags & 2) == 2) {

                    iconRes = R.drawable.ic_contact_home_gray;

                } else if ((contactFlags & 4) == 4) {

                    iconRes = R.drawable.ic_contact_mobile_gray;

                } else if ((contactFlags & 8) == 8) {

                    iconRes = R.drawable.ic_contact_work_gray;

                } else if ((contactFlags & 0x10) != 0x10) {

                    if ((contactFlags & 0x40) == 0x40) {

                        iconRes = R.drawable.ic_contact_others_gray;

                    } else if ((contactFlags & 0x2000) == 0x2000) {

                        iconRes = R.drawable.ic_contact_others_gray;
                    }
                }
            }
        }

        return iconRes;
    }

    /**
     * Restores the given list of vnotes to the inbox.
     * 
     * @param ctx given context
     * @param dirId directory id the vnotes are restored from
     * @param recIds comma-separated list of vnote ids to restore
     * 
     * @return number of vnotes restored
     */
    public final static int restoreVnotes(Context ctx, int dirId, String recIds) {

        ContentResolver resolver = ctx.getContentResolver();

        String idList;

        // The trailing comma is dropped only from the URI and selection list. The tokenizer
        // ignores empty tokens anyway, so it is given the raw string.
        if (recIds.endsWith(",")) {
            idList = recIds.substring(0, recIds.length() - 1);
        } else {
            idList = recIds;
        }

        List indexList = new Vector();
        StringTokenizer st = new StringTokenizer(recIds, ",");

        while (st.hasMoreTokens()) {

            indexList.add(new Integer(st.nextToken()));
        }

        DebugLog.logDebug(6, "restoreVnotes restore started");

        // store the values to update

        ContentValues vals = new ContentValues();

        // move the messages back to the inbox

        vals.put("dir_id", Integer.valueOf(3));

        // perform update
        
        Uri uri = Uri.withAppendedPath(CM_VnotesContentProvider.VNOTES_RESTORE_TO_INBOX_URI, idList);
        
        // Every vnote in idList is moved back to the inbox (directory 3). The count returned is
        // the number of rows the provider updated.
        int numRowsUpdated = resolver.update(uri, vals, idList, null);

        // Each restored vnote is read back from the inbox join and cached, so the in-memory inbox
        // matches the database.
        for (ListIterator iterator = indexList.listIterator(); iterator.hasNext();) {

            int recId = ((Integer) iterator.next()).intValue();

            cacheInboxEntry(resolver, recId);
        }

        // Both the source directory and the inbox get an update message, because both lists
        // change.
        VnoteManager.postUpdateMessage(new int[] {
            dirId,
            3
        });

        DebugLog.logDebug(6, "restoreVnotes restore ended");

        return numRowsUpdated;
    }

    /**
     * Deletes vnote for the given dir based on a list of vnote ids.
     * 
     * @param ctx given context
     * @param dirId dir from which to delete the vnotes
     * @param recIds list of vnote ids to be deleted
     * 
     * @return number vnotes deleted
     */
    public final static int deleteVnotes(Context ctx, int dirId, List recIds) {

        ContentResolver resolver = ctx.getContentResolver();

        int numRowsUpdated;

        boolean bFolderDelete = false;

        StringBuilder irStringBuffer = new StringBuilder();

        for (Iterator it = recIds.iterator(); it.hasNext();) {

            irStringBuffer.append((Integer) it.next() + ",");
        }

        // delete the last comma

        irStringBuffer.deleteCharAt(irStringBuffer.length() - 1);

        String irList = irStringBuffer.toString();

        MetricRecord.submit(new DeleteRequestMessage(0, dirId, irList));

        // In line mode 2, or for directory 0, vnotes are deleted through the URI that skips the
        // deleted folder.
        if (VnoteManager.getInstance().getDeleteMode() == 2 || dirId == 0) {

            bFolderDelete = true;
        }

        DebugLog.logDebug(6, "deleteVnotes delete started");

        // Directory 5 vnotes use the external provider URI, so they are deleted through the
        // external bulk URI; the folder delete choice does not apply to them.
        if (dirId == 5) {

            Uri uri =
                Uri.withAppendedPath(CM_VnotesContentProvider.VNOTES_DELETE_BULK_LIST_EXTERNAL_URI, irList);

            numRowsUpdated = resolver.delete(uri, null, null);

        } else if (bFolderDelete) {

            Uri uri = Uri.withAppendedPath(VnoteManager.VNOTES_NO_DELETE_FOLDER_BULK_LIST_URI, irList);

            numRowsUpdated = resolver.delete(uri, null, null);
        }

        else {

            Uri uri = Uri.withAppendedPath(CM_VnotesContentProvider.VNOTES_DELETE_BULK_LIST_URI, irList);
            numRowsUpdated = resolver.delete(uri, null, null);
        }

        DebugLog.logDebug(6, "deleteVnotes delete ended");

        if (numRowsUpdated > 0) {

            if (dirId == 3) {

                /*
                 * Because we do not know for sure what vnotes are deleted (in case some of the vnotes passed
                 * to this method does not exist) we must reload the vnote in memory cache to keep it in-sync
                 * with the DB.
                 */

                getVnoteCount(ctx, dirId, true);

                // Uses the first numRowsUpdated ids of recIds. When some ids were not deleted, the
                // row count does not show which ones failed, so the ids used here may not be the
                // deleted ones.
                for (int x = 0; x < numRowsUpdated; x++) {

                    int lid = (Integer) recIds.get(x);

                    VnoteManager.getInstance().decrementUnreadForVnote(lid, true);
                    VnoteManager.getInstance().removeUnreadVnote(lid, false);
                }

                VnoteManager.notifyNewVnotes(false, true, false);

            } else {

                getVnoteCount(ctx, dirId, true);
            }

            VnoteManager.getInstance().clearInboxFull();
        }

        VnoteManager.postUpdateMessage(new int[] {
            dirId,
            6
        });

        MetricRecord.submit(new DeleteRequest(true));

        return numRowsUpdated;
    }

    /**
     * Retrieves the count for all vnotes in the given directory.
     * 
     * @param ctx given context
     * @param dirId given dir id
     * @param bReload if true, will force a reload of the counts
     * 
     * @return count for all vnotes in the given directory
     */
    public final static int getVnoteCount(Context ctx, int dirId, boolean bReload) {

        int c = 0;

        // With bReload false the cached size is used. A size below zero marks a cache whose ids
        // have not been loaded, which forces a query.
        if (bReload || VnoteManager.getVnoteCache(dirId).size() < 0) {

            // The lock makes one count query and cache load finish before another starts, so two
            // calls cannot fill the same cache at once.
            synchronized (cursorLock) {

                MetricRecord.submit(new DirCountRequest(dirId));

                String fields[] = {
                    "_id",
                    "dir_id",
                    "is_deleted"
                };

                Uri uri;

                if (dirId == 5) {

                    uri = CM_VnotesContentProvider.VNOTES_EXTERNAL_URI;

                } else {

                    uri = CM_VnotesContentProvider.VNOTES_URI;
                }

                String selection;
                // Directory 6 holds deleted vnotes, so it selects is_deleted!=2; the other
                // directories only count rows with is_deleted=0.
                if (dirId == 6) {

                    selection = new String("dir_id=" + dirId + " AND is_deleted!=2");

                } else {

                    selection = new String("dir_id=" + dirId + " AND is_deleted=0");
                }

                // Get sort order from user settings
                final String sortOrder = CM_VnoteLazyLoadForm.getSortOrder(VnoteManager.getInstance().getSortOrder());

                Cursor cursor = ctx.getContentResolver().query(uri, fields, selection, null, sortOrder);

                int metricResult;

                if (cursor != null) {

                    c = cursor.getCount();
                    metricResult = 0;

                } else {

                    metricResult = 29;
                    // A null cursor reports metric result 29 and a count of 0.
                    c = 0;
                }

                VnoteCache cache = VnoteManager.getVnoteCache(dirId);

                // A missing cache is reported as metric result 2. The count from the cursor is
                // still returned.
                if (cache == null) {

                    metricResult = 2;

                } else {

                    // loadIds can be passed a null cursor when the query fails.
                    cache.loadIds(cursor);
                }

                if (cursor != null) {

                    cursor.close();
                }

                MetricRecord.submit(new DirCountResult(c, metricResult));
            }

        } else {

            c = VnoteManager.getVnoteCache(dirId).size();
        }

        return c;
    }

    /**
     * Finds a vnote id based on its guid.
     * 
     * @param context given context
     * @param recordyInfo record entry
     * @param dirId directory id
     * 
     * @return vnote id found, or 0
     */
    public final static int findVnoteIdByGuid(Context context, FileBatch recordyInfo, int dirId) {

        Cursor cursor = null;

        final String fields[] = {
            "_id",
        };

        // A vnote with no guid can only be matched by sender name. With an empty txtSummary and no
        // out timestamp it is the welcome message; with a non-blank txtSummary it is the about
        // message.
        if (TextUtils.isEmpty(recordyInfo.guid)) {

            boolean noOutTimestamp = (recordyInfo.outTimestamp == 0L);

            final boolean hasTxtSummary = (noOutTimestamp && !Strings.isBlank(recordyInfo.txtSummary));

            if (hasTxtSummary) {

                // without a guid but with a txtSummary, look for the about message

                cursor = querySenderVnotes(context, dirId, aboutMessage, fields);

            } else if (noOutTimestamp) {

                cursor = querySenderVnotes(context, dirId, welcomeMessage, fields);
            }

        } else {

            String guid = recordyInfo.guid;

            ContentResolver resolver = context.getContentResolver();

            DebugLog.logDebug(6, "Vnote Guid Query for ID: " + guid);

            // The guid is escaped with sqlEscapeString, so quotes in it cannot break the
            // selection.
            String selection = "guid=" + DatabaseUtils.sqlEscapeString(guid) + " AND dir_id=" + dirId;

            if (dirId == 5) {
                cursor = resolver.query(VnoteManager.VNOTES_EXTERNAL_URI, fields, selection, null, null);

            } else {

                cursor = resolver.query(VnoteManager.VNOTES_URI, fields, selection, null, null);
            }

            DebugLog.logDebug(6, "Vnote Guid Query ended");
        }

        // 0 means no vnote found. That covers a missing cursor, an empty result, and a guid-less
        // record that has an out timestamp and was never queried.
        int vnoteId;

        // cursor null indicates vnote does not exist

        if (cursor != null) {

            vnoteId = cursor.moveToFirst() ? cursor.getInt(0) : 0;

            cursor.close();

        } else {

            vnoteId = 0;
        }

        return vnoteId;
    }

    /**
     * Creates and inserts a new draft vnote based on the given parameters.
     * 
     * @param ctx given context
     * @param recName sender name
     * @param recAlias record alias
     * @param recipients list of recipient mdns as a comma-separated string
     * @param replyId guid of the vnote to reply to
     * @param replyRecipient name of the reply recipient
     * @param rc result code from which to build a metric result
     * 
     * @return vnote id, or 0 if the insert failed
     */
    public final static int createVnote(Context ctx, String recName, String recAlias, String recipients,
        String replyId, String replyRecipient, IntRef rc) {

        MetricRecord.submit(new CreateRequestMessage(recName, recipients, recAlias, replyId));

        ContentResolver resolver = ctx.getContentResolver();

        // The guid of a new draft is the creation time in whole seconds, so two drafts made in the
        // same second get the same guid.
        Long timestamp = System.currentTimeMillis() / 1000L;

        ContentValues values = new ContentValues();

        values.put("dir_id", Integer.valueOf(0));
        values.put("sender_name", recName);
        values.put("recipient_mdns", recipients);
        values.put("guid", timestamp.toString());
        values.put("in_reply_to_guid", replyId);
        values.put("in_reply_to_name", replyRecipient);
        values.put("status", Integer.valueOf(0));
        values.put("sent_timestamp", Integer.valueOf(0));
        values.put("recv_timestamp", Integer.valueOf(0));
        values.put("read_timestamp", Integer.valueOf(0));
        values.put("repl_timestamp", Integer.valueOf(0));
        values.put("fwd_timestamp", Integer.valueOf(0));
        values.put("forward_to_guid", Integer.valueOf(0));
        values.put("subject", "");
        values.put("previous_sender", "");
        values.put("uri", "");

        DebugLog.logDebug(6, "VnoteCreate insert started");
        
        Uri uri = resolver.insert(VnoteManager.VNOTES_URI, values);
        
        Uri kOutbox = CM_VnotesContentProvider.ROOT_URI;

        DebugLog.logDebug(6, "VnoteCreate insert ended");

        int id;

        // The provider returns its root URI when the insert fails; any other URI has the new row
        // id as path segment 1.
        if (uri.compareTo(kOutbox) == 0) {

            DebugLog.logError(6, "VNOTES PROVIDER - Insert Vnotes Failed! ");

            rc.value = 11;

            MetricRecord.submit(new CreateResult(0, rc.value));

            id = 0;

        } else {

            String vnoteId = (String) uri.getPathSegments().get(1);

            DebugLog.logDebug(6, "VNOTES PROVIDER - Insert Vnotes Successful - ID = " + vnoteId);

            id = Integer.parseInt(vnoteId);

            // rc.value is passed through unchanged on success, so the caller decides its starting
            // value.
            MetricRecord.submit(new CreateResult(id, rc.value));
        }

        return id;
    }

    /**
     * Retrieves the total message count from the in-memory message lists.
     * 
     * @param all if true, includes the second message list as well
     * 
     * @return total message count
     */
    public final static int getMessageCount(boolean all) {

        int messageCount = VnoteManager.getUnreadVnotes().size();

        if (all) {

            messageCount += VnoteManager.getPendingVnotes().size();
        }

        return messageCount;
    }

    /**
     * Retrieves the message type of the given parameters.
     * 
     * @param isPlanActive if true, a welcome message type is returned
     * @param isTrialActive if true, a trial expiration message type is returned
     * 
     * @return message type code of the given parameters
     */
    public final static int getMessageType(boolean isPlanActive, boolean isTrialActive) {

        final int welcomeVal = VoicemailMessageType.WELCOMEVOCEMAIL_MESSAGE_TYPE.code;
        final int trialVal = VoicemailMessageType.TRIALEXPIRATION_MESSAGE_TYPE.code;
        final int regVal = VoicemailMessageType.REGULARVOICEMAIL_MESSAGE_TYPE.code;

        // The plan flag wins over the trial flag; if both are false the regular voicemail type is
        // returned.
        return isPlanActive ? welcomeVal : (isTrialActive ? trialVal : regVal);
    }

    /**
     * Retrieves the plan type based on the given parameters.
     * 
     * @return the plan type based on the given parameters
     */
    public final static int getPlanCode(boolean bListPricing, boolean bMonthly, boolean bTrial) {

        int plan = 0;

        // Without list pricing the plan is always 0. With list pricing, monthly+trial is 3,
        // monthly only is 2, trial only is 1, and neither is 0.
        if (bListPricing) {

            if (bMonthly && bTrial) {

                plan = 3;

            } else if (bMonthly && !bTrial) {

                plan = 2;

            } else if (!bMonthly && bTrial) {

                plan = 1;
            }
        }

        return plan;
    }

    /**
     * Retrieves the {@link ContentValues} object for the given audio record and vnoteId.
     * 
     * @param rec file record
     * @param vnoteId vnote id for the given file record
     * 
     * @return {@link ContentValues} for the given audio record and vnoteId
     */
    public final static ContentValues getMimeValues(VnoteRecord rec, int vnoteId) {

        ContentValues values = new ContentValues();

        values.put("record_id", Integer.valueOf(vnoteId));
        values.put("file_type", Integer.valueOf(rec.type));
        values.put("file_order", Integer.valueOf(rec.status));
        values.put("filename_only", rec.path);
        values.put("file_size", Integer.valueOf(rec.size));
        values.put("duration", Integer.valueOf(rec.duration));
        values.put("transcribe_rate", Integer.valueOf(rec.flags));
        values.put("mime_guid", rec.name);

        return values;
    }

    /**
     * Retrieves the file batch/vnote {@link ContentValues} object.
     * 
     * @param batch given {@link FileBatch} audio/record entry
     * 
     * @return {@link ContentValues} for the given audio record entry
     */
    public final static ContentValues getVnoteValues(FileBatch batch) {

        ContentValues values = new ContentValues();

        values.put("dir_id", Integer.valueOf(batch.dirId));
        values.put("sender_name", batch.senderName);
        values.put("sender_mdn", batch.senderMdn);
        values.put("sender_email", batch.senderEmail);
        values.put("recipient_mdns", batch.recipientMdns);
        values.put("recipient_emails", batch.recipientEmails);
        values.put("guid", batch.guid);
        values.put("in_reply_to_guid", batch.inReplyToGuid);
        values.put("in_reply_to_name", batch.inReplyToName);
        values.put("status", Integer.valueOf(batch.status));
        values.put("out_timestamp", Long.valueOf(batch.outTimestamp));
        values.put("sent_timestamp", Long.valueOf(batch.sentTimestamp));
        values.put("recv_timestamp", Long.valueOf(batch.recvTimestamp));
        values.put("read_timestamp", Long.valueOf(batch.readTimestamp));
        values.put("repl_timestamp", Long.valueOf(batch.replTimestamp));
        values.put("fwd_timestamp", Long.valueOf(batch.fwdTimestamp));
        values.put("forward_to_guid", batch.forwardToGuid);
        values.put("txt_summary", batch.txtSummary);
        values.put("subject", batch.subject);
        values.put("previous_sender", batch.previousSender);
        values.put("uri", batch.uri);

        return values;
    }

    /**
     * Queries the database for the vnote that matches the given parameters.
     * 
     * @param ctx given context
     * @param dirId given dir id
     * @param recId given vnote id to get
     * @param fields requested fields
     * 
     * @return cursor with the results
     */
    public final static Cursor queryVnote(Context ctx, int dirId, int recId, String[] fields) {

        ContentResolver resolver = ctx.getContentResolver();

        Cursor cursor;

        DebugLog.logDebug(6, "Vnote Query for ID: " + recId);
        
        if (dirId == 5) {

            // The MIME join returns one row per file, and _id=record_id pairs each vnote with its
            // own files. Directory 6 also includes rows with is_deleted=1.
            cursor =
                resolver.query(VnoteManager.VNOTES_MIME_JOIN_EXTERNAL_URI, fields, "_id=" + recId
                    + " AND is_deleted=0 AND _id=record_id", null, null);
            
        } else if (dirId == 6) {
            
            cursor = resolver
                .query(VnoteManager.VNOTES_MIME_JOIN_URI, fields, "_id=" + recId
                    + " AND is_deleted!=2 AND _id=record_id", null, null);
            
        } else {
            
            cursor = resolver
                    .query(VnoteManager.VNOTES_MIME_JOIN_URI, fields, "_id=" + recId
                        + " AND is_deleted=0 AND _id=record_id", null, null);
        }

        DebugLog.logDebug(6, "Vnote Query ended");
        
        return cursor;
    }

    /**
     * Queries the database for all vnotes based on the given sender and directory.
     * 
     * @param ctx given context
     * @param dirId given dir id
     * @param sender given sender from which to search
     * @param fields requested fields
     * 
     * @return cursor with the results
     */
    private final static Cursor querySenderVnotes(Context ctx, int dirId, String sender, String fields[]) {

        ContentResolver resolver = ctx.getContentResolver();

        Cursor cursor;

        DebugLog.logDebug(6, "Vnote Sender Query for ID: " + sender);

        if (dirId == 5) {
            cursor =
                resolver.query(VnoteManager.VNOTES_EXTERNAL_URI, fields, "sender_name='" + sender + "' AND dir_id="
                    + dirId, null, null);

        } else {

            cursor =
                resolver.query(VnoteManager.VNOTES_URI, fields, "sender_name='" + sender + "' AND dir_id=" + dirId,
                    null, null);
        }

        DebugLog.logDebug(6, "Vnote Sender Query ended");

        return cursor;
    }

    /**
     * Retrieves the contact photo for the given contact uri.
     * 
     * @param context given context
     * @param contactUri given contact uri
     * @param defaultResource default resource
     * 
     * @return contact photo
     */
    public final static Bitmap getContactPhoto(Context context, Uri contactUri, int defaultResource) {

        if (contactUri == null) {

            return null;
        }

        Bitmap value = null;

        // Cached photos are held by SoftReference, so the system can free them under memory
        // pressure; a cleared reference counts as a miss and the photo is loaded again.
        SoftReference bitmapRef = (SoftReference) VnoteManager.getContactPhotoCache().get(contactUri.toString());

        if (bitmapRef != null) {
            value = (Bitmap) bitmapRef.get();
        }

        if (value == null) {

            InputStream input = null;

            try {

                input =
                    ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        contactUri);

                if (input != null) {

                    value = BitmapFactory.decodeStream(input);

                    VnoteManager.getContactPhotoCache().put(contactUri.toString(), new SoftReference<>(value));

                } else {

                    // A contact with no photo caches the default resource under its own URI, so
                    // later calls skip the contacts query.
                    value = BitmapFactory.decodeResource(context.getResources(), defaultResource);

                    VnoteManager.getContactPhotoCache().put(contactUri.toString(), new SoftReference<>(value));
                }
            } catch (OutOfMemoryError e) {

                value = null;

            } finally {

                // Clean up the stream

                if (input != null) {

                    try {
                        input.close();

                    } catch (IOException e) {

                        DebugLog.logDebug(6, "getContactPhoto " + e.getMessage());
                    }
                }
            }
        }

        return value;
    }

    /**
     * Retrieves the contact photo or any of the predefined default resources for the given contact info.
     * 
     * @param context given context
     * @param contactInfo contact data
     * @param bUnknown if true, the "addNew" avatar is used for non-contacts
     * @param defaultResource default contact icon
     * @param msgType message type
     * 
     * @return contact photo or any of the predefined default resources
     */
    public final static Bitmap getContactAvatar(Context context, ContactInfo contactInfo,
        boolean bUnknown, int defaultResource, int msgType) {

        Bitmap value = null;

        boolean bWelcomeMsg = (msgType == VoicemailMessageType.WELCOMEVOCEMAIL_MESSAGE_TYPE.code)
            || (msgType == VoicemailMessageType.TRIALEXPIRATION_MESSAGE_TYPE.code)
            || (msgType == VoicemailMessageType.ACTIVATION_MESSAGE_TYPE.code);

        if (VnoteManager.shouldShowContactPictures(context)) {

            // Welcome, trial expiration and activation messages always use the app logo, even when
            // a contact is known.
            if (bWelcomeMsg == false && contactInfo != null) {

                value = getContactPhoto(context, (contactInfo != null) ? contactInfo.uri : null, defaultResource);

            } else {

                // Cache the most common avatars

                String key;

                if (bWelcomeMsg) {

                    key = "welcome";

                } else if (bUnknown) {

                    key = "addNew";

                } else {

                    key = "unknown";
                }

                SoftReference bitmapRef = (SoftReference) VnoteManager.getContactPhotoCache().get(key);

                if (bitmapRef != null) {
                    value = (Bitmap) bitmapRef.get();
                }

                if (value == null) {

                    // For "addNew" and "unknown" the same defaultResource is decoded, so the
                    // cached bitmap is whichever resource the first caller passed.
                    value =
                        BitmapFactory.decodeResource(context.getResources(),
                            bWelcomeMsg ? R.drawable.vvm_app_logo : defaultResource);

                    VnoteManager.getContactPhotoCache().put(key, new SoftReference<>(value));
                }
            }

        } else {

            // Show a static icon instead of an avatar

            value =
                BitmapFactory.decodeResource(context.getResources(),
                    bWelcomeMsg ? R.drawable.vvm_app_logo : defaultResource);
        }

        return value;
    }

    /**
     * Copies the given file name to the voicemail temp folder, clearing the old files in it.
     * 
     * @param fName given file name to copy
     * @param bSavedFile if true the file is taken from the app's files directory, otherwise from the
     *            vnote folder on the SD card
     * 
     * @return the new temp file uri
     */
    public final static Uri copyVnoteFileToTemp(String fName, boolean bSavedFile) {

        if (TextUtils.isEmpty(fName)) {

            return null;
        }

        try {

            String ext = "";
            // The extension starts at the first '.', so "a.b.amr" gives ".b.amr".
            int index = fName.indexOf('.');

            if (index != -1) {

                ext = fName.substring(index);
            }

            Date date = new Date();
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String tempDir = Environment.getExternalStorageDirectory().getAbsolutePath()

                + "/" + VnoteManager.tempDirectory;

            File inputFile;

            if (!bSavedFile) {

                String root = Environment.getExternalStorageDirectory().getAbsolutePath();

                String dirName = VnoteUtils.getVnoteFolderName();

                StringBuilder fileNameBuf =
                    new StringBuilder(root).append("/").append(dirName).append("/").append(fName);

                inputFile = new File(fileNameBuf.toString());

            } else {

                File storageDirPath = VnoteManager.getAppContext().getFilesDir();

                String audioFilePath = storageDirPath.getPath() + "/" + fName;
                inputFile = new File(audioFilePath);

            }

            File dir = new File(tempDir);
            RandomAccessFile srcFile = new RandomAccessFile(inputFile, "r");
            // The buffer holds the whole file plus one spare byte, so the write adds one trailing
            // zero byte to the copy. A file over 2 GB overflows the int cast.
            byte[] tmpBuff = new byte[(int) inputFile.length() + 1];

            // Every file already in the temp folder is deleted first, so only the newest copy is
            // kept there.
            if (dir.isDirectory()) {

                File fileList[] = dir.listFiles();
                int fileCount = 0;

                if (fileList != null) {
                    fileCount = fileList.length;
                }

                for (int i = 0; i < fileCount; i++) {
                    // delete old files if present

                    fileList[i].delete();
                    DebugLog.logDebug(6, "deleting old file " + i);
                }
            }

            if (!dir.exists() && !dir.mkdirs()) {

                DebugLog.logError(6, "Unable to create temp directory in SD card");

                return null;
            }

            // The copy is named by the current second, e.g. VN-2000-01-31-13-05-09.amr; two copies
            // made in the same second use the same name.
            File tempFile = new File(tempDir + "/VN-" + ft.format(date) + ext);

            // "rws" writes the content and metadata to storage synchronously.
            RandomAccessFile destFile = new RandomAccessFile(tempFile, "rws");

            srcFile.read(tmpBuff);
            destFile.write(tmpBuff);
            destFile.close();
            srcFile.close();

            return Uri.fromFile(tempFile);

        } catch (Exception e) {

            DebugLog.logError(6, "file copy of " + fName + " failed with exception: " + e);
            return null;
        }
    }

    /**
     * Looks up and retrieves the contact information for the given address.
     * 
     * @param address address to lookup
     * @param lines output parameter to hold the phone type associated with the given address
     * 
     * @return contact information, or null if not found
     */
    public final static ContactInfo lookupContact(String address, int[] lines) {

        ContactLookup.getInstance();
        ContactInfo result = new ContactInfo();
        boolean bFound;
        VnoteWrapper wrapper;
        String itemId;

        if (address != null && address.length() > 0) {

            // The cache holds misses as well as hits: a wrapper whose flag is false means an
            // earlier lookup found nothing, so null is returned without a new query.
            wrapper = (VnoteWrapper) VnoteManager.getContactCache().get(address);

            if (wrapper != null) {

                if (wrapper.isFlag() && wrapper.getData() != null) {

                    if (lines != null) {
                        lines[0] = wrapper.getCount();
                    }

                    result = wrapper.getData();

                } else {

                    result = null;
                }

            } else {

                // Phone numbers are looked up with mode 30 and email addresses with mode 8.
                if (!Validation.isValidEmail(address)) {

                    DebugLog.logDebug(6, "Looking up " + address + "in phonebook");

                    ContactLookup.lookupContact(address, 30, result);

                } else {

                    DebugLog.logDebug(6, "Looking up " + address + "in phonebook");

                    ContactLookup.lookupContact(address, 8, result);
                }

                if (result.found) {

                    bFound = true;
                    itemId = address;

                } else {

                    bFound = false;
                    itemId = null;
                }

                if (bFound) {

                    DebugLog.logDebug(6, "Contact was found.");

                    if (lines != null) {
                        lines[0] = result.phoneType;
                    }

                    wrapper = new VnoteWrapper(result, true);

                    // Save the new wrapper to the cache

                    VnoteManager.getContactCache().put(address, wrapper);
                    VnoteManager.getContactCache().put(itemId, wrapper);

                } else {

                    DebugLog.logDebug(6, "Contact was not found.");

                    wrapper = new VnoteWrapper(null, false);
                    VnoteManager.getContactCache().put(address, wrapper);
                    result = null;
                }
            }

        } else {

            result = null;
        }

        return result;
    }

    /**
     * Retrieves the address for the given line index.
     * 
     * @param lineIndex line index
     * @param format if true applies the phone number formatting
     * 
     * @return the address for the given line index
     */
    public final static String getAddressForLine(int lineIndex, boolean format) {

        String addr = "";
        Vector lines = VnoteManager.getInstance().getLines();

        // 99999 means all lines and -1 means no line; both give an empty address, as does an index
        // out of range.
        if (lines != null && VnoteManager.sharedLinesEnabled && lineIndex != 99999 && lineIndex != -1) {

            try {

                if (format) {

                    addr = formatPhoneNumber(((VnoteInfo) lines.get(lineIndex)).name);

                } else {

                    addr = ((VnoteInfo) lines.get(lineIndex)).name;
                }

            } catch (Exception e) {

                Log.e("SUP", "Exception in getAddressFromLineType: " + e);
                addr = "";
            }
        }

        return addr;
    }

    /**
     * Retrieves the progress message text that corresponds to the given progress dialog id.
     * 
     * @param activity given activity to retrieve the strings from
     * @param progressDialogId progress dialog id
     * 
     * @return progress message text that corresponds to the given progress dialog id
     */
    public final static String getProgressMessage(Activity activity, int progressDialogId) {

        String message = null;

        switch (progressDialogId) {
        case 3: {

            message = activity.getString(R.string.dialog_message_activating_free_trial);
            break;
        }
        case 4: {

            message = activity.getString(R.string.dialog_message_activating_monthly);
            break;
        }
        case 5: {

            message = activity.getString(R.string.dialog_message_deactivating_monthly);
            break;
        }
        case 14: {

            message = activity.getString(R.string.dialog_message_deactivating_free_trial);
            break;
        }
        default:
            break;
        }

        return message;
    }

    /**
     * Retrieves the line name for the given line index.
     * 
     * @param context given context
     * @param lineIndex line index
     * @return the line name for the given line index
     */
    public final static String getLineName(Context context, int lineIndex) {

        String name;

        switch (lineIndex) {
        case 0: {

            name = context.getString(R.string.mobile);
            break;
        }
        default: {

            name = context.getString(R.string.line) + " " + lineIndex;
            break;
        }
        }

        return name;

    }

    /**
     * Computes the time diff (in seconds) between the two given timestamps and returns a string reflecting
     * it in seconds, minutes, hours or days.
     * 
     * @param context given context to get the strings from
     * 
     * @return time ago string for the time difference between the two given timestamps
     */
    public final static String getTimeAgo(Context context, long time1, long time2) {

        if (context == null) {

            return null;
        }

        String value;
        // time2 must be the later time. A negative difference is shown as 0 seconds; it falls into
        // the seconds branch because it is below 60.
        long d = time2 - time1;
        // Each unit is truncated, e.g. d=7199 gives 119 mins and 1 hr, so "1 hour" is shown.
        int days = (int) (d / 86400L);
        int hrs = (int) (d / 3600L);
        int mins = (int) (d / 60L);

        if (d < 60L) {

            long secs = d < 0 ? 0 : d;

            if (secs == 1) {

                value = secs + " " + context.getString(R.string.second);

            } else {

                value = secs + " " + context.getString(R.string.seconds);
            }

        } else

        if (mins < 60) {

            if (mins == 1) {

                value = mins + " " + context.getString(R.string.minute);

            } else {

                value = mins + " " + context.getString(R.string.minutes);
            }

        } else

        if (hrs < 24) {

            if (hrs == 1) {

                value = hrs + " " + context.getString(R.string.hour);

            } else {

                value = hrs + " " + context.getString(R.string.hours);
            }

        } else {

            if (days == 1) {

                value = days + " " + context.getString(R.string.day);

            } else {

                value = days + " " + context.getString(R.string.days);
            }
        }

        return value;
    }

    /**
     * Gets the address string from the given contact uri.
     * 
     * @param context given context
     * @param contactUri given contact uri
     * 
     * @return the address string from the given contact uri
     */
    public final static String getAddressFromContactUri(Context context, Uri contactUri) {

        String address = null;
        Cursor cursor2 = null;
        Cursor mdnCursor = null;
        Cursor cumCursor = null;

        DebugLog.logDebug(6, "getAddressFromContactUri MDN query executed");

        try {

            cursor2 = context.getContentResolver().query(contactUri, null, null, null, null);

            DebugLog.logDebug(6, "getAddressFromContactUri MDN query finished");

            // A null cursor throws NullPointerException here; the catch closes cursors and returns
            // the address found so far, which is null.
            if (cursor2.moveToFirst()) {

                int hasPhone = cursor2.getInt(cursor2.getColumnIndexOrThrow("has_phone_number"));

                String lookupKey = cursor2.getString(cursor2.getColumnIndexOrThrow("lookup"));

                if (hasPhone > 0) {

                    mdnCursor =
                        context
                            .getContentResolver()
                            .query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                "lookup='" + lookupKey + "'",
                                null, null);

                    if (mdnCursor != null) {

                        if (mdnCursor.moveToFirst()) {

                            int colIdx = mdnCursor.getColumnIndex("data1");

                            address = mdnCursor.getString(colIdx);
                        }

                        mdnCursor.close();
                    }

                } else {

                    cumCursor =
                        context
                            .getContentResolver()
                            .query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                "lookup='" + lookupKey + "'",
                                null, null);

                    if (cumCursor != null) {

                        if (cumCursor.moveToFirst()) {
                            int colIdx = cumCursor.getColumnIndex("data1");

                            address = cumCursor.getString(colIdx);
                        }

                        cumCursor.close();
                    }
                }
            }

            cursor2.close();

        } catch (Exception e) {

            if (mdnCursor != null) {
                mdnCursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (cumCursor != null) {
                cumCursor.close();
            }
        }

        return address;
    }

    /**
     * Retrieves the contact name from the address at the given cursor.
     * 
     * @param cursor given cursor pointing to a record that contains contact info
     * 
     * @return contact name
     */
    public final static String getSenderDisplay(Cursor cursor) {

        String display = null;

        // Check if the cursor is valid

        if (cursor == null || cursor.getCount() == 0) {

            return display;
        }

        String senderName = cursor.getString(cursor.getColumnIndex("sender_name"));

        String address = getSenderAddress(cursor);

        if (address != null) {

            ContactInfo result = lookupContact(address, null);

            display = getContactName(result);
        }

        if (display == null) {

            // With no contact name, the stored sender name is used, then the sender address. Phone
            // numbers are formatted either way.
            if (senderName != null && senderName.length() > 0) {

                if (PhoneNumberUtils.isGlobalPhoneNumber(senderName)) {

                    display = formatPhoneNumber(senderName);

                } else {

                    display = senderName;
                }

            } else {

                if (PhoneNumberUtils.isGlobalPhoneNumber(address)) {

                    display = formatPhoneNumber(address);

                } else {

                    display = address;
                }
            }
        }

        return display;
    }

    public final static String getContactName(ContactInfo contact) {

        String value = null;

        if (contact != null && contact.found && contact.displayName != null
            && contact.displayName.length() > 0) {

            value = contact.displayName;
        }

        return value;
    }

    public final static String getSenderName(VnoteSnapshot vnote) {

        String value = null;

        if (vnote != null) {

            String address = getPrimaryAddress(vnote);

            // Addresses starting with "unknown@" show the unknown sender string and skip the
            // contact lookup.
            if (address != null && address.startsWith("unknown@")) {

                value = VnoteManager.getAppContext().getString(R.string.unknown_sender);

            } else {

                if (address != null) {

                    ContactInfo contact = VnoteUtils.lookupContact(address, null);

                    value = VnoteUtils.getContactName(contact);
                }

                if (value == null) {

                    if (vnote.getSenderName() != null && vnote.getSenderName().length() > 0) {

                        value = vnote.getSenderName();

                        if (PhoneNumberUtils.isGlobalPhoneNumber(value)) {

                            value = VnoteUtils.formatPhoneNumber(value);
                        }

                    } else {

                        if (address == null) {

                            value = "";

                        } else {

                            if (PhoneNumberUtils.isGlobalPhoneNumber(address)) {

                                value = VnoteUtils.formatPhoneNumber(address);

                            } else {

                                value = address;
                            }
                        }
                    }
                }
            }
        }

        return value;
    }

    public final static String getContactLabel(ParsedResponse response) {

        String value = "";

        if (response != null && response.items != null) {

            ResponseBody firstItem = ResponseParser.getFirstItem(response);
            ConfidenceItem conItem = null;

            if (firstItem != null) {

                // The label is the name of the item with the highest confidence in the first
                // response item; an empty string means there is none.
                conItem = ResponseParser.findHighestConfidence(firstItem.sections);
            }

            if (conItem != null) {

                value = conItem.name;
            }
        }

        return value;
    }

    /**
     * Appends an ellipsis to the given summary if it has exactly the maximum number of characters (80).
     */
    public final static String truncateSummary(String summary) {

        if (summary.length() == 80) {

            summary = summary + "...";
        }

        return summary;
    }

    /**
     * Removes an address from a comma-separated address string.
     * 
     * @param string given address string that includes the address to remove.
     * @param recipient address to remove.
     * 
     * @return string without the given address
     */
    public final static String removeAddress(String string, String recipient) {

        String fullAddress;

        // A 10-digit recipient is also matched in "+1" form, and an 11-digit one starting with "1"
        // in "+" form. The address string can then hold either form and still have it removed.
        if (recipient.length() == 10) {

            // normalize recipient with a "+1" country code prefix

            fullAddress = "+1" + recipient;

        } else if (recipient.length() == 11 && recipient.startsWith("1")) {

            fullAddress = "+" + recipient;

        } else {

            fullAddress = recipient;
        }

        // Remove the normalized form first

        while (string.contains(fullAddress + ",")) {

            string = Strings.replaceAll(string, fullAddress + ",", "");
        }

        while (string.contains("," + fullAddress)) {

            string = Strings.replaceAll(string, "," + fullAddress, "");
        }

        // A final plain replace handles an address that stands alone with no comma around it. It
        // also removes the address wherever it appears as a substring of a longer address.
        string = Strings.replaceAll(string, fullAddress, "");

        // Now check for the form as given

        while (string.contains(recipient + ",")) {

            string = Strings.replaceAll(string, recipient + ",", "");
        }

        while (string.contains("," + recipient)) {

            string = Strings.replaceAll(string, "," + recipient, "");
        }

        string = Strings.replaceAll(string, recipient, "");

        return string;
    }

    /**
     * Joins all of the given non-empty strings, each followed by a space.
     * 
     * @param strings array of strings to join
     * 
     * @return the joined string
     */
    public final static String joinStrings(ArrayList strings) {

        String summary = "";

        if (strings != null) {

            int size = strings.size();

            StringBuilder summaryBuf = new StringBuilder();

            for (int i = 0; i < size; i++) {

                String string = (String) strings.get(i);

                if (!TextUtils.isEmpty(string)) {

                    summaryBuf.append(string);
                    summaryBuf.append(" ");
                }
            }

            summary = summaryBuf.toString();
        }

        return summary;
    }

    /**
     * Retrieves a list of all of the file types associated with the vnote for a given id.
     * 
     * @param context given context
     * @param vnoteId vnote id
     * @param dirId directory id
     * 
     * @return vector of file types
     */
    public final static Vector getFileTypes(Context context, int vnoteId, int dirId) {

        Vector types = null;

        DebugLog.logDebug(6, "getFileTypesFromVnoteWithId Query started for id: " + vnoteId
            + " dir: " + dirId);

        Cursor cursor;

        if (dirId == 5) {
            
            cursor = context.getContentResolver().query(ContentUris.withAppendedId(CM_VnotesContentProvider.VNOTES_MIME_EXTERNAL_URI, vnoteId), null, null, null, null);
            
        } else {
            
            cursor = context.getContentResolver().query(ContentUris.withAppendedId(CM_VnotesContentProvider.VNOTES_MIME_URI, vnoteId), null, null, null, null);
        }

        DebugLog.logDebug(6, "getFileTypesFromVnoteWithId Query finished");

        if (cursor != null) {

            int colIdx = cursor.getColumnIndex("file_type");

            if (cursor.moveToFirst()) {
                types = new Vector();

                do {

                    int fileType = cursor.getInt(colIdx);

                    types.add(new Integer(fileType));

                } while (cursor.moveToNext());

            }

            cursor.close();
        }

        return types;
    }

    /**
     * Flattens the entries and attachments of the given group into a single vector.
     */
    public final static Vector flattenContacts(ContactLookupResult noteGroup) {

        if (noteGroup == null) {

            return null;
        }

        Vector flatContacts = new Vector();

        if (noteGroup.entries != null) {

            for (int i = 0; i < noteGroup.entries.size(); i++) {

                flatContacts.add((FieldHolder) noteGroup.entries.get(i));
            }
        }

        if (noteGroup.attachments != null) {

            for (int i = 0; i < noteGroup.attachments.size(); i++) {

                flatContacts.add((FieldHolder) noteGroup.attachments.get(i));
            }
        }

        return flatContacts;
    }

    /**
     * Copies the files of a saved vnote as MIME records of another vnote, giving them new file names
     * that belong to the new vnote id. Files of type 2 are not copied.
     * 
     * @param varMimeId id of the original vnote
     * @param varCopyId vnote id to associate the copies with
     * @param rcHolder receives the error code on failure
     */
    public final static void saveVnoteFiles(int varMimeId, int varCopyId, IntRef rcHolder) {

        // Copies are refused when directory 3 is at its plan limit, using error code 11.
        if (!hasTrialSpace()) {

            rcHolder.value = 11;
            return;
        }

        ContentResolver resolver = VnoteManager.getAppContext().getContentResolver();

        Vector createdFiles = new Vector();

        Uri uri = ProviderUris.VNOTES_MIME_JOIN_EXTERNAL_URI;
        String selection = "dir_id=5 AND _id=" + varMimeId + " AND _id=record_id AND is_deleted=0";
        String sortOrder = "out_timestamp DESC,_id DESC";
        Cursor cursor = resolver.query(uri, inboxColumns, selection, null, sortOrder);

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {

                    VnoteRecord rec = new VnoteRecord();
                    readMimeRow(cursor, rec);

                    // Type 2 files are skipped, so the copy gets no record for them.
                    if (rec.type != 2) {

                        String copiedFile = VnoteUtils.buildFileName(varCopyId, rec.type);

                        VnoteManager.copyFromSdcard(rec.path, copiedFile); // make a copy of this file

                        rec.path = copiedFile;

                        createdFiles.addElement(copiedFile);

                        // Stops at the first MIME record that fails to save. Files already copied
                        // stay on disk; they are listed in createdFiles, which is not used
                        // afterwards.
                        if (!VnoteUtils.saveMimeInfo(VnoteManager.getAppContext(), varCopyId, copiedFile, rec.type,
                            rec.duration, rec.size)) {

                            rcHolder.value = 11;
                            break;
                        }
                    }

                } while (cursor.moveToNext());

            } else {

                // Error code 4 means the source vnote has no MIME rows, or the query failed.
                rcHolder.value = 4;
            }

            cursor.close();

        } else {

            rcHolder.value = 4;
        }
    }

    /**
     * Brings up a chooser form to select a message to delete.
     */

    public final static void startSavedDeleteForm(int dirId, boolean useFilter, Activity activity) {

        final Intent intent = new Intent(activity, CM_VnoteSavedDeleteForm.class);

        intent.putExtra("vnotedir", dirId);

        intent.putExtra("usefilter", useFilter);

        activity.startActivity(intent);
    }

    /**
     * Starts a call to the user's own number.
     * 
     * @param activity calling activity
     */
    public final static void callOwnNumber(Activity activity) {

        String mdn = VnoteManager.getInstance().getPlanInfo().text;

        if (mdn != null && (PhoneNumberUtils.isGlobalPhoneNumber(mdn))) {

            activity.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + mdn)));
        }
    }

    /**
     * Starts the recording form with the given display mode.
     * 
     * @param activity calling activity
     * @param displayMode display mode for the recording form, also used as request code
     * @param greetingType greeting type for the recording form (used for mode 200)
     */
    public final static void startRecordForm(Activity activity, int displayMode, int greetingType) {

        Intent intent = new Intent(activity, CM_VnoteRecordForm.class);

        intent.putExtra("record_form_display_mode", displayMode);

        if (displayMode == 200) {

            intent.putExtra("record_greeting_type", greetingType);
        }

        // The display mode doubles as the request code, so the caller tells the results apart by
        // mode.
        activity.startActivityForResult(intent, displayMode);
    }

    /**
     * Shows one of several possible vtt unsubscribe confirmation dialogs, depending on user settings.
     * 
     * @param activity the activity to display the dialog on
     * @param dialogQueue the global dialog queue, pass null to display this dialog immediately
     */
    public final static void showActionDialog(Activity activity, DialogQueueManager dialogQueue) {

        if (activity == null) {

            return;
        }

        switch (VnoteManager.getVttUnsubConfirmMode()) {

        case 1:

            // When a queue is given, the dialog is queued at low priority instead of being shown
            // at once.
            if (dialogQueue != null) {

                dialogQueue.showDialogWithPriority(114, DialogQueue.lowPriority);
                break;
            }

            activity.showDialog(114);
            break;

        case 2:

            if (dialogQueue != null) {

                dialogQueue.showDialogWithPriority(115, DialogQueue.lowPriority);
                break;
            }

            activity.showDialog(115);
            break;

        case 3:

            if (dialogQueue != null) {

                dialogQueue.showDialogWithPriority(112, DialogQueue.lowPriority);
                break;
            }

            activity.showDialog(112);
            break;

        case 4:

            if (dialogQueue != null) {

                dialogQueue.showDialogWithPriority(113, DialogQueue.lowPriority);
                break;
            }

            activity.showDialog(113);
            break;

        default:
            break;
        }
    }

    public final static void launchCompose(Activity activity, String action) {

        // Actions are matched against compose_message_entries by position. The array needs at
        // least five entries, in the order voice SMS, SMS speech, email speech, Facebook, Twitter.
        String text[] = activity.getResources().getStringArray(R.array.compose_message_entries);
        String text1 = text[0];
        String text2 = text[1];
        String text3 = text[2];
        String text4 = text[3];
        String text5 = text[4];

        if (action.equals(text1)) {

            startRecordForm(activity, 100, 0);
            DebugLog.logInfo(6, "launch voice sms compose activity ");

        } else if (action.equals(text2)) {

            DebugLog.logInfo(6, "launch google voice recognition for sms body");
            startSpeechRecognition(activity,
                activity.getString(R.string.title_talk_to_create_sms_message), 12);

        } else if (action.equals(text3)) {

            DebugLog.logInfo(6, "launch google voice recognition for email body");
            startSpeechRecognition(activity,
                activity.getString(R.string.title_talk_to_create_email_message), 13);

        } else if (action.equals(text4)) {

            startSocialCompose(activity, 2);
            DebugLog.logInfo(6, "launch face book  social activity ");

        } else if (action.equals(text5)) {

            startSocialCompose(activity, 1);
            DebugLog.logInfo(6, "launch twitter social activity ");
        }
    }

    /**
     * starts speech recognition activity
     * 
     * @param activity speech launching activity
     * @param comments prompt string
     * @param requestCode request code for the result
     */
    private final static void startSpeechRecognition(Activity activity, String comments, int requestCode) {

        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.PROMPT", comments);
        intent.putExtra("android.speech.extra.MAX_RESULTS", new Integer(1));

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Loads the inbox vnote with the given id and hands it to the app instance.
     * 
     * @param resolver content resolver
     * @param recId vnote id
     */
    public final static void refreshInboxEntry(ContentResolver resolver, int recId) {

        String selection = "_id=" + recId + " AND dir_id=3 AND is_deleted=0 AND _id=record_id";

        Cursor cursor =
            resolver.query(ProviderUris.VNOTES_MIME_JOIN_URI, CM_VnoteInbox.VNOTE_PROJECTION, selection, null,
                "out_timestamp DESC,_id DESC");

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                VnoteSnapshot vnote = readInboxRow(cursor);

                VnoteManager.handleMovedToInbox(vnote);
            }

            cursor.close();
        }
    }

    /**
     * Rebuilds the map of vnotes grouped by contact display name.
     * 
     * @param ctx given context
     */
    public final static void reloadContactMap(Context ctx) {

        VnoteManager.getContactVnoteMap().clear();

        HashMap cmap = VnoteManager.getContactVnoteMap();

        Uri joinUri = ProviderUris.VNOTES_MIME_JOIN_URI;
        Uri uri = VnoteManager.getInstance().getMailboxType() == 5 ? ProviderUris.VNOTES_MIME_JOIN_EXTERNAL_URI : joinUri;

        Cursor cursor =
            ctx.getContentResolver().query(uri, CM_VnoteInbox.VNOTE_PROJECTION,
                VnoteManager.getInstance().getMailboxFilter(), null, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                // Column positions follow CM_VnoteInbox.VNOTE_PROJECTION, as readInboxRow reads them: 1
                // is recipient MDNs, 4/5 are sender MDN/email, and 9 is recipient emails.
                long vnoteId = cursor.getInt(0);

                // Group mode 1 groups by every recipient; the other modes group by sender, trying
                // the MDN first and then the email.
                if (VnoteManager.getInstance().getMailboxType() == 1) {

                    String recipients = cursor.getString(1);

                    if (recipients != null) {

                        StringTokenizer st = new StringTokenizer(recipients, ",");

                        while (st.hasMoreTokens()) {

                            addToGroup(cmap, vnoteId, st.nextToken(), null);
                        }
                    }

                    String emails = cursor.getString(9);

                    if (emails != null) {

                        StringTokenizer st = new StringTokenizer(emails, ",");

                        while (st.hasMoreTokens()) {

                            addToGroup(cmap, vnoteId, null, st.nextToken());
                        }
                    }

                    continue;
                }

                addToGroup(cmap, vnoteId, cursor.getString(4), cursor.getString(5));
            }

            cursor.close();
        }

    }

    /**
     * Marks the given vnote as unread if its read bit (2) is set.
     * 
     * @param context calling activity context
     * @param cursor current cursor
     * @param recId vnote id
     * @param status current vnote status
     */
    public final static synchronized void setUnreadWithId(Context context, Cursor cursor, int recId,
        int status) {

        long flags = status;

        if ((flags & 2L) == 2L) {

            ContentValues vals = new ContentValues();

            final ContentResolver resolver = context.getContentResolver();

            // clear the read bit and set the unread marker

            int newStatus = (int) ((int) (flags & ~2L) | 0x100000L);

            vals.put("status", Integer.valueOf(newStatus));
            vals.put("read_timestamp", Integer.valueOf(0));

            DebugLog.logDebug(6, "setUnreadWithId update started");
            
            resolver.update(Uri.withAppendedPath(VnoteManager.VNOTES_URI, String.valueOf(recId)), vals, null, null);
            
            DebugLog.logDebug(6, "setUnreadWithId update ended");

            // Update view immediately

            PlaybackRequest vnote = VnoteManager.getVnoteCache(3).getVnote(recId, cursor, context);

            if (vnote != null) {

                vnote.setFlags(newStatus);
                long[] timestamps = vnote.getTimestamps();

                timestamps[3] = 0L;

                vnote.setTimestamps(timestamps);

                VnoteManager.cancelNotification(1);
            }

            // Only a vnote without bit 0x1000 is sent through the new-vnote handling again.
            if ((newStatus & 0x1000L) == 0L) {

                VnoteManager.getInstance().notifyVnote(VnoteUtils.loadVnoteDetails(context, 3, recId), false);
            }

            MetricRecord.submit(new SetReadResult(0));
        }
    }

    /**
     * Marks the given vnotes as unread.
     * 
     * @param vnoteIds list of vnote ids to mark as unread
     * @param statuses statuses of each vnote
     */
    public final static synchronized void markVnotesUnread(Context context, Cursor cursor,
        Integer[] vnoteIds, Integer[] statuses) {

        ContentValues vals = new ContentValues();
        long status;
        String column;

        for (int l = 0; l < vnoteIds.length; l++) {

            // Remove the read bit and set the unread marker

            status = statuses[l].intValue() & ~2L | 0x100000L;

            // The bulk update URI takes columns numbered "name--index", so one update can carry
            // many rows: _id--0, status--0, read_timestamp--0, _id--1 and so on.
            column = String.format("%s--%d", "_id", Integer.valueOf(l));
            vals.put(column, vnoteIds[l]);

            column = String.format("%s--%d", "status", Integer.valueOf(l));
            vals.put(column, Long.valueOf(status));

            column = String.format("%s--%d", "read_timestamp", Integer.valueOf(l));
            vals.put(column, Integer.valueOf(0));
        }

        int ret = context.getContentResolver().update(VnoteManager.VNOTES_BULK_UPDATE_URI, vals, null, null);

        if (ret > 0) {

            // Update the views for the changes

            for (int l = 0; l < vnoteIds.length; l++) {

                status = statuses[l].intValue();

                PlaybackRequest vnote = VnoteManager.getVnoteCache(3).getVnote(vnoteIds[l].intValue(), cursor, context);

                if (vnote != null) {

                    // The cached item is given the same status that was written to the database.
                    status = status & ~2L | 0x100000L;
                    vnote.setFlags(status);
                    long[] timestamps = vnote.getTimestamps();

                    timestamps[3] = 0L;

                    vnote.setTimestamps(timestamps);

                    VnoteManager.cancelNotification(1);
                }

                if ((status & 0x1000L) == 0L) {

                    VnoteManager.getInstance().notifyVnote(
                        VnoteUtils.loadVnoteDetails(context, 3, vnoteIds[l].intValue()), false);
                }
            }

            MetricRecord.submit(new SetReadResult(0));
        }
    }

    /**
     * Toasts the given msg on the screen at the bottom, using the custom toast view if available.
     * 
     * @param context refers to the activity context to pass into create text
     * @param msg text to toast over the screen
     */

    public final static void showToast(Context context, String msg) {

        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);

        ToastView customUi = VnoteManager.getCustomUi();

        if (customUi != null) {

            customUi.setTitle(context.getString(R.string.app_name));
            customUi.setMessage(msg);
            toast.setView(customUi);

        } else {

            toast.setText(msg);
        }

        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Toasts the given message on the screen with the given title.
     * 
     * @param context refers to the activity context to pass into create text
     * @param title title, the app name is used if empty
     * @param msg message text to toast
     */
    public final static void showTitledToast(Context context, String title, String msg) {

        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);

        ToastView customUi = VnoteManager.getCustomUi();

        if (customUi != null) {

            customUi.setTitle((TextUtils.isEmpty(title)) ? context.getString(R.string.app_name) : title);
            customUi.setMessage(msg);
            toast.setView(customUi);

        } else {

            toast.setText(msg);
        }

        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * marks the given vnote ids as read
     * 
     * @param ctx given context used to update the vnote
     * @param vnoteIds vnote ids to mark as read
     */
    public final static synchronized void markVnotesRead(Context ctx, Integer[] vnoteIds) {

        VnoteCache cache = VnoteManager.getVnoteCache(3);

        // sort the ids

        Vector sort = new Vector();
        for (int i = 0; i < vnoteIds.length; i++) {

            sort.add(vnoteIds[i]);
        }

        Collections.sort(sort);

        int[] sortedIds = new int[sort.size()];

        for (int i = 0; i < sortedIds.length; i++) {

            sortedIds[i] = (Integer) sort.get(i);
        }

        // load the read status, fetching any unknown entries from the db
        long[] status = loadReadStatus(ctx, sortedIds);

        ContentValues vals = new ContentValues();
        int l = 0;

        for (int i = 0; i < sortedIds.length; i++) {

            final int id = sortedIds[i];

            MetricRecord.submit(new SetReadRequest(id, 3));

            // Only vnotes whose read bit is clear are written. l counts the written rows, so the
            // "--l" suffixes run on without gaps.
            if ((status[i] & 2L) != 2L) {

                Long timestamp = System.currentTimeMillis() / 1000L;

                String column = String.format("%s--%d", "_id", Integer.valueOf(l));
                vals.put(column, Integer.valueOf(id));

                column = String.format("%s--%d", "status", Integer.valueOf(l));
                vals.put(column, Long.valueOf(status[i] | 2L));

                column = String.format("%s--%d", "read_timestamp", Integer.valueOf(l));
                vals.put(column, timestamp);

                l++;
            }
        }

        if (vals.size() > 0 && ctx.getContentResolver().update(VnoteManager.VNOTES_BULK_UPDATE_URI, vals, null, null) > 0) {

            // Update the views for the changes

            for (l = 0; l < vals.size() / 3; l++) {

                String idColumn = String.format("%s--%d", "_id", Integer.valueOf(l));
                String statusColumn = String.format("%s--%d", "status", Integer.valueOf(l));
                String readTimeColumn = String.format("%s--%d", "read_timestamp", Integer.valueOf(l));

                int id = vals.getAsInteger(idColumn);

                PlaybackRequest vnote = cache.getCached(id);

                if (vnote != null) {

                    long[] timestamps = vnote.getTimestamps();

                    vnote.setFlags(vals.getAsLong(statusColumn).longValue());
                    timestamps[3] = vals.getAsLong(readTimeColumn);
                    vnote.setTimestamps(timestamps);
                }

                VnoteManager.getInstance().removeUnreadVnote(id, true);

                VnoteManager.getInstance().decrementUnreadForVnote(id, false);

                MetricRecord.submit(new SetReadResult(0));
            }
        }
    }

    /*
     * Reads the MIME columns (23 to 29) of an inbox row into the given record.
     */
    public final static void readMimeRow(Cursor cursor, VnoteRecord vnote) {

        vnote.type = cursor.getInt(23); // file_type

        vnote.status = cursor.getInt(24); // file_order

        vnote.path = cursor.getString(25) != null ? cursor.getString(25) : ""; // filename_only

        vnote.size = cursor.getInt(26); // file_size

        vnote.duration = cursor.getInt(27); // duration

        vnote.flags = cursor.getInt(28); // transcribe_rate

        vnote.name = cursor.getString(29); // mime_guid

    }

    /*
     * Reads the vnote columns (0 to 21) of an inbox row into the given batch.
     */
    public final static void readVnoteRow(Cursor cursor, FileBatch vnote) {

        vnote.id = cursor.getInt(0); // _id

        vnote.dirId = cursor.getInt(1); // dir_id

        vnote.senderName = cursor.getString(2) != null ? cursor.getString(2) : "";

        vnote.senderMdn = cursor.getString(3) != null ? cursor.getString(3) : "";

        vnote.senderEmail = cursor.getString(4) != null ? cursor.getString(4) : "";

        vnote.subject = cursor.getString(5) != null ? cursor.getString(5) : "";

        vnote.recipientMdns = cursor.getString(6) != null ? cursor.getString(6) : "";

        vnote.recipientEmails = cursor.getString(7) != null ? cursor.getString(7) : "";

        vnote.previousSender = cursor.getString(8) != null ? cursor.getString(8) : "";

        vnote.guid = cursor.getString(9) != null ? cursor.getString(9) : "";

        vnote.inReplyToGuid = cursor.getString(10) != null ? cursor.getString(10) : "";

        vnote.inReplyToName = cursor.getString(11) != null ? cursor.getString(11) : "";

        vnote.uri = cursor.getString(12) != null ? cursor.getString(12) : "";

        vnote.status = cursor.getInt(13);

        vnote.outTimestamp = cursor.getLong(14);

        vnote.sentTimestamp = cursor.getLong(15);

        vnote.recvTimestamp = cursor.getLong(16);

        vnote.readTimestamp = cursor.getLong(17);

        vnote.replTimestamp = cursor.getLong(18);

        vnote.fwdTimestamp = cursor.getLong(19);

        vnote.forwardToGuid = cursor.getString(20);

        vnote.txtSummary = cursor.getString(21);

    }

    public final static void showRecentList(AddressCallback forwardFormCallbacks, Context context) {

        RecentRecipients controller = VnoteManager.getInstance().getRecentList();

        new AlertDialog.Builder(context).setTitle(R.string.recent_list_title)

        .setAdapter(controller.getAdapter(), new MailboxSelectListener(forwardFormCallbacks)).create()

        .show();
    }

    public static final void showMessageDialog(String message, Context context) {
        new AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(R.string.dialog_button_ok, null).create().show();
    }

    /**
     * Adds the vnote id to the group of the contact found for the first address, or else for the second.
     */
    private final static void addToGroup(HashMap groupMap, long id, String toAddress, String fromAddress) {

        MessageGroup item;
        // The first address is tried first. If no contact is found for either address, the vnote
        // is left out of every group.
        ContactInfo contactInfo = lookupContact(toAddress, null);
        String key;

        if (contactInfo != null) {

            key = contactInfo.displayName;
            item = (MessageGroup) groupMap.get(key);

            if (item != null) {

                item.addId(id);

            } else {

                item = new MessageGroup(key, id);
            }

            // Groups are keyed by display name, so different contacts with the same name share one
            // group.
            groupMap.put(key, item);

        } else {

            // Try the other kind of address

            contactInfo = lookupContact(fromAddress, null);

            if (contactInfo != null) {

                key = contactInfo.displayName;

                item = (MessageGroup) groupMap.get(key);

                if (item != null) {

                    item.addId(id);

                } else {

                    item = new MessageGroup(key, id);
                }

                groupMap.put(key, item);
            }
        }
    }

    /**
     * Brings up a chooser form to select an inbox message to delete.
     *
     * @param refreshFilter passed as the "usefilter" extra
     */

    public final static void startDeleteForm(boolean refreshFilter, Activity activity) {

        final Intent intent = new Intent(activity, CM_VnoteDeleteForm.class);

        intent.putExtra("vnotedir", 3);
        intent.putExtra("usefilter", refreshFilter);

        activity.startActivity(intent);
    }

    /**
     * Reloads the vnote ids of the given directories into their caches. Only the first directory is
     * reloaded if both entries are the same.
     * 
     * @param dirs given directories
     */

    public final static void refreshVnoteCounts(int[] dirs) {

        Context ctx = VnoteManager.getAppContext();

        int length;

        // Only dirs[0] and dirs[1] are compared: equal entries reload once, otherwise every entry
        // is reloaded.
        if (dirs[0] == dirs[1]) {

            length = 1;

        } else {

            length = dirs.length;
        }

        for (int i = 0; i < length; i++) {

            String fields[] = {
                "_id",
                "dir_id",
                "is_deleted"
            };

            Uri uri;

            if (dirs[i] == 5) {

                uri = CM_VnotesContentProvider.VNOTES_EXTERNAL_URI;

            } else {

                uri = CM_VnotesContentProvider.VNOTES_URI;
            }

            String selection;
            if (dirs[i] == 6) {

                selection = new String("dir_id=" + dirs[i] + " AND is_deleted!=2");

            } else {

                selection = new String("dir_id=" + dirs[i] + " AND is_deleted=0");
            }

            // Get sort order from user settings
            final String sortOrder = CM_VnoteLazyLoadForm.getSortOrder(VnoteManager.getInstance().getSortOrder());

            Cursor cursor = ctx.getContentResolver().query(uri, fields, selection, null, sortOrder);

            if (cursor != null) {

                cursor.getCount();
            }

            VnoteCache cache = VnoteManager.getVnoteCache(dirs[i]);

            if (cache != null) {

                cache.loadIds(cursor);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Checks if the SD card is mounted.
     * 
     * @return true once the SD card is mounted (also read-only), false otherwise.
     */

    public final static boolean isSdCardMounted() {

        String external = Environment.getExternalStorageState();

        // Both a read-write and a read-only mount count as mounted.
        return "mounted".equals(external) || "mounted_ro".equals(external);
    }

    /**
     * Checks if the given file type is an audio type.
     * 
     * @return true if it is an audio type; false otherwise
     */

    /**
     * Bit 1 (value 2) of a vnote's status marks it as read.
     */
    public static boolean isRead(long status) {
        return (status & 2L) != 0L;
    }

    public static boolean isAudioType(long fileType) {

        return fileType == 20L || fileType == 18L || fileType == 21L || fileType == 22L || fileType == 11L
            || fileType == 12L;
    }

    /*
     * Updates a single MIME file record, identified by its name, with new data.
     */
    private final static boolean updateMimeRecord(Context ctxt, int state, int varMimeId, String fName,
        ContentValues vals) {

        boolean bResult = true;

        ContentResolver resolver = ctxt.getContentResolver();

        String selection = new String("filename_only='" + fName + "'");

        DebugLog.logDebug(6, "Vnote MIME Update Query for ID: " + varMimeId);
        
        // State 5 selects the external MIME URI; every other state uses the internal one.
        if (state == 5) {

            Uri uri = Uri.withAppendedPath(VnoteManager.VNOTES_MIME_EXTERNAL_URI, String.valueOf(varMimeId));

            if (resolver.update(uri, vals, selection, null) <= 0) {

                bResult = false;
            }

        } else {

            Uri uri = Uri.withAppendedPath(VnoteManager.VNOTES_MIME_URI, String.valueOf(varMimeId));

            if (resolver.update(uri, vals, selection, null) <= 0) {

                bResult = false;
            }
        }

        DebugLog.logDebug(6, "Vnote MIME Update Query finished");
        
        return bResult;
    }

    /**
     * Deletes vnote and vnote-specific data.
     * 
     * @param context
     * @param recId id of the vnote
     * @param dirId directory id
     * @param bFolderDelete delete without moving to the deleted folder
     */

    /**
     * Deletes a vnote from its directory the way a list delete does (not a folder delete).
     */
    public static boolean deleteVnoteForDir(Context context, int recId, int dirId) {
        return deleteVnoteWithId(context, recId, dirId, false);
    }

    /**
     * The voicemail access number the device's SIM gives, or null when it gives none.
     */
    public static String getVoicemailNumber() {
        TelephonyManager tm = (TelephonyManager) VnoteManager.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getVoiceMailNumber() : null;
    }

    public static boolean deleteVnoteWithId(Context context, int recId, int dirId, boolean bFolderDelete) {

        boolean value = true;

        MetricRecord.submit(new DeleteRequestMessage(recId, dirId, null));

        boolean bInboxDir = dirId == 3;
        ContentResolver resolver = context.getContentResolver();

        // an outbox activation message is not deleted

        if (dirId == 1) {

            Cursor cursor = queryVnote(context, dirId, recId, new String[] {
                "recipient_emails"
            });

            boolean bActivation = false;

            if (cursor != null) {

                if (cursor.moveToFirst() && cursor.getString(0) != null
                    && cursor.getString(0).equalsIgnoreCase("activate@vvm.example")) {

                    bActivation = true;
                }

                cursor.close();
            }

            Vector fileTypes = getFileTypes(context, recId, dirId);

            if (fileTypes != null) {

                Iterator it = fileTypes.iterator();
                boolean bWelcomeMsg = false;

                while (bWelcomeMsg == false && it.hasNext()) {

                    Integer fileType = (Integer) it.next();

                    if (fileType.intValue() == 1) {

                        bWelcomeMsg = true;
                    }
                }

                if (dirId == 1 && bActivation == true && fileTypes.size() == 1 && bWelcomeMsg) {

                    MetricRecord.submit(new DeleteRequest(true));

                    return value;
                }
            }
        }

        int numRowsUpdated;
        
        DebugLog.logDebug(6, "deleteVnoteWithId delete query started");

        if (dirId == 5) {
            Uri uri = Uri.withAppendedPath(VnoteManager.VNOTES_EXTERNAL_URI, String.valueOf(recId));

            numRowsUpdated = resolver.delete(uri, null, null);

        } else if (bFolderDelete) {

            Uri uri = Uri.withAppendedPath(VnoteManager.VNOTES_NO_DELETE_FOLDER_URI, String.valueOf(recId));

            numRowsUpdated = resolver.delete(uri, null, null);
        }

        else {

            Uri uri = Uri.withAppendedPath(VnoteManager.VNOTES_URI, String.valueOf(recId));

            numRowsUpdated = resolver.delete(uri, null, null);
        }

        DebugLog.logDebug(6, "deleteVnoteWithId delete query ended");
        
        if (numRowsUpdated <= 0) {

            DebugLog.logError(6, "VNDelete, ID" + recId + " not found");

            MetricRecord.submit(new DeleteRequest(false));

            value = false;

        } else {

            if (dirId == 3) {

                getVnoteCount(context, dirId, true);

            } else {

                getVnoteCount(context, dirId, true);
            }

            // Notifications and the unread list only apply to directories other than 5 and 1.
            if (dirId != 5 && dirId != 1) {

                VnoteManager.getInstance().decrementUnreadForVnote(recId, true);
                VnoteManager.getInstance().removeUnreadVnote(recId, bInboxDir);
            }

            if (dirId != 0 && dirId != 1 && dirId != 5) {

                VnoteManager.getInstance().clearInboxFull();
            }

            VnoteManager.postUpdateMessage(new int[] {
                dirId,
                bFolderDelete ? dirId : 6
            });

            MetricRecord.submit(new DeleteRequest(true));
        }

        return value;
    }

    /**
     * Updates the vnote entry for the given vnote id.
     * 
     * @param context given context
     * @param recId vnote id
     * @param vals content values to update
     * 
     * @return true if the vnote was updated successfully
     */
    public static boolean updateVnote(Context context, int recId, ContentValues vals) {

        ContentResolver resolver = context.getContentResolver();

        DebugLog.logDebug(6, "Vnote Update Query for ID: " + recId);
        
        Uri uri = Uri.withAppendedPath(VnoteManager.VNOTES_URI, String.valueOf(recId));

        boolean bResult = resolver.update(uri, vals, null, null) > 0;
        
        DebugLog.logDebug(6, "Vnote Update Query finished");
        
        return bResult;
    }

    /**
     * Updates the MIME record with the same file name for the given vnote, or inserts a new one.
     * 
     * @param ctxt context
     * @param varMimeId vnote id
     * @param fName file name of the MIME record without the full path
     * @param fType file type
     * @param fDuration audio duration
     * @param fSize file size in bytes
     * 
     * @return true if successful
     */
    public static boolean saveMimeInfo(Context ctxt, int varMimeId, String fName, int fType, int fDuration,
        int fSize) {

        boolean bResult;
        
        String projections[] = new String[] {
                "record_id",
                "filename_only",
                "duration",
                "file_size",
                "transcribe_rate",
                "mime_guid"
            };

        // The file name is quoted inside the selection without escaping; a name containing '"'
        // breaks the query.
        String selection = new String("filename_only=\"" + fName + "\"");

        ContentResolver resolver = ctxt.getContentResolver();

        DebugLog.logDebug(6, "Vnote Mime Query for ID: " + varMimeId);
        
        Uri uri = Uri.withAppendedPath(VnoteManager.VNOTES_MIME_URI, String.valueOf(varMimeId));

        Cursor cursor = resolver.query(uri, projections, selection, null, null);
        
        DebugLog.logDebug(6, "Vnote Mime Query for ID ended");
        
        if (cursor != null) {

            // if we have an item with the same file name then we need to
            // update

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                ContentValues vals = new ContentValues();

                vals.put("file_type", Integer.valueOf(fType));
                vals.put("duration", Integer.valueOf(fDuration));
                vals.put("file_size", Integer.valueOf(fSize));

                // Update the record

                bResult = updateMimeRecord(ctxt, 0, varMimeId, fName, vals);

            } else {

                ContentResolver insertResolver = ctxt.getContentResolver();

                ContentValues vals = new ContentValues();

                vals.put("record_id", Integer.valueOf(varMimeId));
                vals.put("file_type", Integer.valueOf(fType));
                vals.put("filename_only", fName);
                vals.put("file_size", Integer.valueOf(fSize));
                vals.put("duration", Integer.valueOf(fDuration));
                vals.put("transcribe_rate", Integer.valueOf(0));
                vals.put("mime_guid", "");

                DebugLog.logDebug(6, "InsertVnotesMime insert started");
                
                Uri inserted = insertResolver.insert(VnoteManager.VNOTES_MIME_URI, vals);
                
                DebugLog.logDebug(6, "InsertVnotesMime insert ended");
                
                // The provider returns its root URI when the insert fails.
                if (inserted.compareTo(CM_VnotesContentProvider.ROOT_URI) == 0) {

                    DebugLog.logError(6, "VNOTES PROVIDER - Insert Vnotes Mime Failed! ");
                    bResult = false;

                } else {

                    DebugLog.logDebug(6, "VNOTES PROVIDER - Insert Vnotes Mime Successful - ID = " + varMimeId);
                    bResult = true;
                }
            }

            cursor.close();

        } else {

            bResult = false;
        }

        return bResult;
    }

    /**
     * Updates MIME record with the specified record id, file name, and values.
     * 
     * @param ctxt context
     * @param varMimeId vnote id
     * @param fName file name of the MIME record without the full path
     * @param vals content values
     * 
     * @return true if successful
     */
    public static boolean updateMimeByName(Context ctxt, int varMimeId, String fName, ContentValues vals) {

        // State 3 selects the internal MIME URI.
        return updateMimeRecord(ctxt, 3, varMimeId, fName, vals);
    }

    /**
     * Determines if the given message only contains audio.
     * 
     * @param vnote given vnote entry to test
     * 
     * @return true if the message only contains audio
     */

    public static boolean isAudioOnlyMessage(PlaybackRequest vnote) {

        // a message with a transcription is not audio only

        if (!TextUtils.isEmpty(vnote.getTranscript())) {

            return false;
        }

        int[] types = vnote.getNumberTypes();

        return containsOnlyAudio(types, types.length);
    }

    public static boolean addToContacts(String address, Activity activity) {

        String intentKey = null;

        if (address != null) {
            
            if (Validation.isValidEmail(address)) {

                intentKey = "email";

            } else if (PhoneNumberUtils.isGlobalPhoneNumber(address)) {

                intentKey = "phone";

                address = VnoteUtils.formatPhoneNumber(address);
            }
        }

        if (intentKey != null) {

            Intent i = new Intent("android.intent.action.INSERT",
                Uri.parse(ContactsContract.Contacts.CONTENT_URI.toString()));

            i.putExtra(intentKey, address);
            activity.startActivityForResult(i, 4);

        } else {

            return false;
        }
        
        return true;
    }

    /*
     * Determines if the given types contain an audio type and no type 2.
     */
    private final static boolean containsOnlyAudio(int[] types, int numTypes) {

        boolean bFoundAudioType = false;

        boolean bFoundOtherType = false;

        // Type 2 alone makes the answer false; other non-audio types such as 1 do not count
        // against it.
        for (int i = 0; i < numTypes; i++) {

            if (isAudioType(types[i])) {

                bFoundAudioType = true;

            } else if (types[i] == 2) {

                bFoundOtherType = true;
            }
        }

        return bFoundAudioType && !bFoundOtherType;
    }

    /*
     * Gets the status bits for a sorted list of vnote ids.
     */
    private final static long[] loadReadStatus(Context ctx, int[] ids) {

        VnoteCache cache = VnoteManager.getVnoteCache(3);

        // Every slot starts at -1, the marker for a status not yet known; a slot left at -1
        // belongs to an id found neither in the cache nor in the database.
        long[] status = new long[ids.length];
        ArrayList missed = new ArrayList<>();
        int i;
        PlaybackRequest vnote;

        for (i = 0; i < status.length; i++) {

            status[i] = -1L;
        }

        // seed the array with the items in our cache

        i = 0;

        for (int id : ids) {

            vnote = cache.getCached(id);

            if (vnote != null) {

                status[i] = vnote.getFlags();

            } else {
                // save any missed messages from the cache

                missed.add(Integer.valueOf(id));
            }

            i++;
        }

        if (missed.size() > 0) {

            // Sorting the missed ids gives the smallest and largest ids, which bound a single
            // range query instead of one query per id.
            Collections.sort(missed);

            // use the min and max to select the index range

            int min = ((Integer) missed.get(0)).intValue();

            int max = ((Integer) missed.get(missed.size() - 1)).intValue();

            String fields[] = {
                "_id",
                "status",
            };

            // read the rest from the database

            Cursor cursor = cache.queryIdRange(ctx, min, max, fields);

            final int arraySize = status.length;
            i = 0;

            // skip any cached entries

            while (status[i] != -1L && i < arraySize) {

                i++;
            }

            cursor.moveToFirst();

            // Walks the cursor and the sorted id array together; this needs both in ascending
            // order, so markVnotesRead sorts the ids before calling in.
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {

                int dbId = cursor.getInt(0);

                // advance our query cursor position to match each msg

                while (dbId < ids[i] && !cursor.isAfterLast()) {

                    cursor.moveToNext();

                    dbId = cursor.getInt(0);
                }

                if (dbId == ids[i]) {

                    status[i] = cursor.getLong(1);
                }

                // skip to the next missing entry

                while (++i < arraySize && status[i] != -1L) {

                    ;
                }

                if (i >= arraySize) {

                    break; // stop querying after processing the last requested ID
                }
            }

            cursor.close();
        }

        return status;
    }

    public static boolean sendEmail(String address, boolean isFeedBack, Activity activity) {

        try {

            if (address != null) {

                String[] aAddr = new String[] {
                    address
                };
                Intent i = new Intent("android.intent.action.SEND");

                i.putExtra("android.intent.extra.EMAIL", aAddr);

                if (isFeedBack) {

                    // Format the mdn displayed in the subject line

                    String mdn = VnoteUtils.formatPhoneNumber(VnoteManager.getInstance().getPlanInfo().text);

                    String subject;

                    if (!TextUtils.isEmpty(mdn)) {

                        subject =
                            String.format(activity.getString(R.string.voicemail_mdn_feedback), CM_App
                                .getVersionName(), VnoteManager.getCarrierName(), mdn);

                    } else {

                        subject =
                            String.format(activity.getString(R.string.voicemail_feedback), CM_App
                                .getVersionName(), VnoteManager.getCarrierName());
                    }

                    i.putExtra("android.intent.extra.SUBJECT", subject);

                    String msg =
                        String.format(activity.getString(R.string.feedback_sent_from_device), Build.MODEL);

                    i.putExtra("android.intent.extra.TEXT", msg);
                }

                i.setType("message/rfc822");

                activity.startActivity(Intent.createChooser(i, activity.getString(R.string.menu_compose)));

                return true;
            }

        } catch (ActivityNotFoundException ex) {

            Toast.makeText(CM_App.getInstance(), activity.getString(R.string.noemail_intent),
                Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Retrieves the string resource describing the current SD card state.
     * 
     * @return string resource id for the SD card error message
     */
    public static int getSdCardErrorMessage() {

        String state = Environment.getExternalStorageState();

        DebugLog.logError(6, "checkSDCardState: " + state);

        if ("unmounted".equals(state) || "unmountable".equals(state) || "removed".equals(state)
            || "bad_removal".equals(state)) {

            return R.string.dialog_message_error_no_sdcard;
        }

        if ("shared".equals(state)) {

            return R.string.dialog_message_sd_card_in_usb_storage_mode;
        }

        return R.string.dialog_message_sd_card_error;
    }

    /**
     * Retrieves the line color for the given line index.
     * 
     * @param lineIndex line index
     * 
     * @return the color for the given line index
     */
    public static int getLineColor(int lineIndex) {

        // -1 gives white; other indexes cycle through green, red, then blue for the rest of the
        // EODCounter range.
        int lineColor = Color.WHITE;

        if (lineIndex != -1) {

            switch (lineIndex % VnoteManager.EODCounter) {
            case 0:
                lineColor = Color.GREEN;
                break;

            case 1:
                lineColor = Color.RED;
                break;

            default:

                lineColor = Color.BLUE;
                break;
            }
        }

        return lineColor;
    }

    /**
     * Retrieves the id of the vnote that follows the given one in the cache of the given directory.
     * 
     * @param vnoteId given vnote id
     * @param dirId given directory id
     * 
     * @return the id of the next vnote, or -1
     */
    public static int getNextVnoteId(int vnoteId, int dirId) {

        VnoteCache cache = VnoteManager.getVnoteCache(dirId);

        int count = cache.size();

        int selectedPos = cache.indexOfId(vnoteId);

        // An id not found in the cache gives position -1, so the first cached id is returned.
        if ((selectedPos + 1) < count) {

            return cache.idAt(selectedPos + 1);
        }

        return -1;
    }

    /**
     * Retrieves the id of the next unheard audio vnote after the given one.
     * 
     * @param vnoteId given vnote id
     * @param dirId given directory id
     * 
     * @return the id of the next unheard audio vnote, or -1
     */
    public static int getNextFilteredVnoteId(int vnoteId, int dirId, Activity activity) {

        int nextId = -1;

        if (dirId == 3 && CM_VnoteInbox.getInstance() != null) {

            Cursor ubcursor = CM_VnoteInbox.getInstance().getListCursor();

            // vnoteId 0 means start from the top, so the first unheard audio vnote counts.
            boolean bFound = (vnoteId == 0);

            if (ubcursor != null && ubcursor.moveToFirst()) {

                int recIdIdx = ubcursor.getColumnIndex("_id");
                int fileTypeIdx = ubcursor.getColumnIndex("file_type");
                int statusIdx = ubcursor.getColumnIndex("status");

                do {

                    int newRecId = ubcursor.getInt(recIdIdx);

                    if (newRecId == vnoteId) {

                        bFound = true;
                        // In a do-while, continue still runs moveToNext, so the search goes on
                        // after the current vnote.
                        continue;
                    }

                    // skip past the vnotes until the selected one is found

                    if (bFound && fileTypeIdx != -1) {

                        int status = ubcursor.getInt(statusIdx);

                        if (isAudioType(ubcursor.getInt(fileTypeIdx)) && (status & 2L) == 0L) {

                            return newRecId;
                        }
                    }

                } while (ubcursor.moveToNext());
            }

        } else {

            nextId = getNextUnheardVnoteId(vnoteId, dirId, activity);
        }

        return nextId;
    }

    /**
     * Counts the total number of vnotes in the given directory.
     * 
     * @param ctx context
     * @param dirId directory id
     * 
     * @return total number of vnotes in the given directory
     */

    public final static int countVnotesInDir(Context ctx, int dirId) {

        return getVnoteCount(ctx, dirId, false);
    }

    /**
     * Makes a recipient from an address and the name picked with it; without a name the contact
     * that the address belongs to gives it.
     */
    public static Recipient createAddressInfo(String address, String name) {

        address = address != null ? address.trim() : "";
        int type = InputValidator.isValidPhone(address) ? 1 : InputValidator.isValidEmail(address) ? 2 : 0;
        ContactInfo contact = type != 0 ? lookupContact(address, null) : null;
        if (contact != null && contact.found) {
            return new Recipient(address, name != null && name.length() > 0 ? name : contact.displayName, type,
                contact.contactId, contact.uri);
        }
        return new Recipient(address, name, type, 0L, null);
    }

    /**
     * Makes a recipient from the text typed in a recipient field: "Name &lt;address&gt;" or the
     * address alone.
     */
    public static Recipient createAddressInfoFromText(String text) {

        String name = null;
        String address = text != null ? text.trim() : "";
        int open = address.lastIndexOf('<');
        if (open >= 0 && address.endsWith(">")) {
            name = address.substring(0, open).trim();
            address = address.substring(open + 1, address.length() - 1);
        }
        return createAddressInfo(address, name);
    }

    public static Uri getContactUri(ContactInfo contactInfo) {

        return contactInfo != null ? contactInfo.uri : null;
    }

    /**
     * Reads the name, phone numbers and email addresses of the contact at the given uri.
     * 
     * @param context given context
     * @param contactUri contact uri
     * 
     * @return the contact's details, or null if the contact was not found
     */
    public static ContactLookupResult getContactDetails(Context context, Uri contactUri) {

        ContactLookupResult group = null;
        Resources resources = context.getResources();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(contactUri, new String[] {
            "_id",
            "display_name"
        }, null, null, null);

        if (cursor != null) {

            try {

                long contactId;

                if (cursor.moveToFirst()) {

                    group = new ContactLookupResult();
                    contactId = cursor.getLong(0);
                    group.title = cursor.getString(1);

                } else {

                    contactId = -1L;
                    group = null;
                }

                cursor.close();

                if (contactId != -1L && group != null) {

                    String[] phoneFields = {
                        "data1",
                        "data2",
                        "data3"
                    };

                    Cursor phoneCursor =
                        resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneFields,
                            "contact_id = " + contactId, null, null);

                    if (phoneCursor != null) {

                        if (phoneCursor.getCount() > 0) {

                            group.entries = new ArrayList<>();

                            while (phoneCursor.moveToNext()) {

                                FieldHolder info = new FieldHolder();
                                String number = phoneCursor.getString(0);
                                CharSequence typeLabel =
                                    ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources,
                                        phoneCursor.getInt(1), phoneCursor.getString(2));

                                info.value = number;
                                info.label = !TextUtils.isEmpty(typeLabel) ? typeLabel.toString() : "";
                                info.hint = group.title;
                                group.entries.add(info);
                            }
                        }

                        phoneCursor.close();
                    }

                    String[] emailFields = {
                        "data1",
                        "data2",
                        "data3"
                    };

                    Cursor emailCursor =
                        resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailFields,
                            "contact_id = " + contactId, null, null);

                    if (emailCursor != null) {

                        if (emailCursor.getCount() > 0) {

                            group.attachments = new ArrayList<>();

                            while (emailCursor.moveToNext()) {

                                FieldHolder info = new FieldHolder();
                                String email = emailCursor.getString(0);
                                CharSequence typeLabel =
                                    ContactsContract.CommonDataKinds.Email.getTypeLabel(resources,
                                        emailCursor.getInt(1), emailCursor.getString(2));

                                info.value = email;
                                info.label = !TextUtils.isEmpty(typeLabel) ? typeLabel.toString() : "";
                                group.attachments.add(info);
                            }
                        }

                        emailCursor.close();
                    }
                }

            } catch (Exception e) {
                // the details read so far are returned
            }
        }

        return group;
    }

    /**
     * Gets all relevant info for the given vnote id, including the first MIME record.
     * 
     * @param ctx given context
     * @param dirId directory
     * @param recId vnote id
     * 
     * @return vnote data, or null if the vnote was not found
     */
    public static synchronized VnoteSnapshot loadVnoteDetails(Context ctx, int dirId, int recId) {

        VnoteSnapshot vnote;

        String projections[] = new String[] {
            "dir_id",
            "sender_name",
            "sender_mdn",
            "sender_email",
            "subject",
            "recipient_mdns",
            "recipient_emails",
            "previous_sender",
            "guid",
            "in_reply_to_guid",
            "in_reply_to_name",
            "uri",
            "status",
            "out_timestamp",
            "sent_timestamp",
            "recv_timestamp",
            "read_timestamp",
            "repl_timestamp",
            "fwd_timestamp",
            "_id",
            "txt_summary"
        };

        MetricRecord.submit(new InfoRequest(recId, -1));

        Cursor cursor = queryVnote(ctx, dirId, recId, projections);

        if (cursor == null) {

            MetricRecord.submit(new InfoResult(29));

            vnote = null;

        } else if (!cursor.moveToFirst()) {

            DebugLog.logError(6, "Error getting info for RecId[" + recId + "], no rows");

            cursor.close();

            MetricRecord.submit(new InfoResult(4));

            vnote = null;

        } else {

            String mimeProjections[] = new String[] {
                "record_id",
                "file_type",
                "filename_only",
                "file_size",
                "duration",
                "transcribe_rate",
                "mime_guid",
            };

            vnote = new VnoteSnapshot();

            vnote.setDirId(cursor.getInt(0)); // dir_id
            vnote.setGuid(cursor.getString(8)); // guid
            vnote.setInReplyToGuid(cursor.getString(9)); // in_reply_to_guid
            vnote.setInReplyToName(cursor.getString(10)); // in_reply_to_name
            vnote.setPreviousSender(cursor.getString(7)); // previous_sender
            vnote.setRecipientEmails(cursor.getString(6)); // recipient_emails
            vnote.setRecipientMdns(cursor.getString(5)); // recipient_mdns
            vnote.setRecordId(cursor.getInt(19)); // _id
            vnote.setSenderEmail(cursor.getString(3)); // sender_email
            vnote.setSenderMdn(cursor.getString(2)); // sender_mdn
            vnote.setSenderName(cursor.getString(1)); // sender_name
            vnote.setFlags((long) cursor.getInt(12)); // status
            vnote.setSubject(cursor.getString(4)); // subject
            vnote.getTimestamps()[0] = cursor.getInt(13); // out_timestamp
            vnote.getTimestamps()[1] = cursor.getInt(14); // sent_timestamp
            vnote.getTimestamps()[2] = cursor.getInt(15); // recv_timestamp
            vnote.getTimestamps()[3] = cursor.getInt(16); // read_timestamp
            vnote.getTimestamps()[4] = cursor.getInt(17); // repl_timestamp
            vnote.getTimestamps()[5] = cursor.getInt(18); // fwd_timestamp
            vnote.setUri(cursor.getString(11)); // uri
            vnote.setTxtSummary(cursor.getString(20)); // txt_summary

            ContentResolver resolver2 = ctx.getContentResolver();

            Uri guidUri;

            if (dirId == 5) {

                guidUri = VnoteManager.VNOTES_MIME_EXTERNAL_URI;

            } else {

                guidUri = VnoteManager.VNOTES_MIME_URI;
            }

            DebugLog.logDebug(6, "Vnote MIME Query for ID: " + recId);

            Cursor guid_cursor = resolver2.query(guidUri, mimeProjections, "record_id=" + recId, null, null);

            DebugLog.logDebug(6, "Vnote MIME Query ended");

            if (guid_cursor == null) {

                DebugLog.logInfo(6, "no MIME with recordId[" + recId + "], no cursor");

                cursor.close();

                MetricRecord.submit(new InfoResult(18));

            } else if (!guid_cursor.moveToFirst()) {

                DebugLog.logInfo(6, "no MIME with recordId[" + recId + "], no rows");

                guid_cursor.close();
                cursor.close();

                MetricRecord.submit(new InfoResult(18));

            } else {

                vnote.setFileSize((long) guid_cursor.getInt(3));
                vnote.setFileType((long) guid_cursor.getInt(1));
                vnote.setDuration((long) guid_cursor.getInt(4));
                vnote.setFilename(guid_cursor.getString(2));

                guid_cursor.close();
                cursor.close();

                MetricRecord.submit(new InfoResult(0));
            }
        }

        return vnote;
    }

    /**
     * Reads the first sender address found; tries the email, then the MDN address.
     */

    public static String getSenderAddress(Cursor cursor) {

        String address = "";

        if (cursor == null) {

            return address;
        }

        int mdnIndex = cursor.getColumnIndex("sender_mdn");
        int emailIndex = cursor.getColumnIndex("sender_email");

        if (emailIndex != -1) {

            address = cursor.getString(emailIndex);

            if (address != null && (address.length() > 0)) {

                return address;
            }
        }

        if (mdnIndex != -1) {

            address = cursor.getString(mdnIndex);

            if (address != null && (address.length() > 0)) {

                return address;
            }
        }

        return "";
    }

    /**
     * Tries the email address in a vnote first, then the MDN address.
     * 
     * @param vnote
     */

    public static String getPrimaryAddress(VnoteSnapshot vnote) {

        String value = "";

        if (vnote == null) {

            return value;

        } else if (vnote.getSenderEmail() != null && vnote.getSenderEmail().length() > 0) {

            return vnote.getSenderEmail();

        } else if (vnote.getSenderMdn() != null && vnote.getSenderMdn().length() > 0) {

            return vnote.getSenderMdn();
        }

        return value;
    }

    public static String getContactAddress(ParsedResponse response) {

        if (response != null && response.items != null) {

            ResponseBody firstItem = ResponseParser.getFirstItem(response);

            if (firstItem != null) {

                return firstItem.id;
            }
        }

        return "";
    }

    /**
     * Resolves the address into a friendly name if possible, otherwise returns the address. The address is
     * formatted if no friendly name is found and it is a phone number.
     * 
     * @param address
     */

    public static String resolveAddress(String address) {

        ContactInfo info = lookupContact(address, null);

        if (info != null && !TextUtils.isEmpty(info.displayName)) {
            address = info.displayName;

        } else if (PhoneNumberUtils.isGlobalPhoneNumber(address)) {

            // format if phone number
            address = VnoteUtils.formatPhoneNumber(address);
        }

        return address;
    }

    /**
     * Opens the playback form for a single vnote.
     */
    public static synchronized void startPlaybackForm(int vnoteId, int dirId, boolean autoPlay, Activity activity) {

        if (activity != null) {

            Intent intent = new Intent(activity, CM_VnotePlaybackForm.class);
            intent.putExtra("vnoteid", vnoteId);
            intent.putExtra("autoplay", autoPlay);
            intent.putExtra("single_view", true);
            intent.putExtra("use_filter", false);
            intent.putExtra("vnotedir", dirId);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the contact picker.
     */
    public static void pickContact(Activity activity) {

        if (activity != null) {

            Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
            intent.setType("vnd.android.cursor.dir/contact");
            activity.startActivityForResult(intent, 1);
        }
    }

    private static void startSocialCompose(Activity activity, int statusMode) {

        Intent intent = new Intent(activity, CM_SocialComposeActivity.class);
        intent.putExtra("status_mode", statusMode);
        activity.startActivityForResult(intent, statusMode);
    }

    /**
     * Opens the SMS composer with the given body text.
     */
    public static void sendSmsBody(Activity activity, String body) {

        try {

            Uri uri = Uri.fromParts("sms", "", null);
            Intent intent = new Intent("android.intent.action.SENDTO", uri);
            intent.putExtra("sms_body", body);
            activity.startActivity(intent);

        } catch (ActivityNotFoundException e) {

            Toast.makeText(activity, activity.getString(R.string.nosms_intent), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the inbox vnote with the given id and caches it in the app.
     */
    private static void cacheInboxEntry(ContentResolver resolver, int recId) {

        Cursor cursor =
            resolver.query(ProviderUris.VNOTES_MIME_JOIN_URI, CM_VnoteInbox.VNOTE_PROJECTION, "_id=" + recId
                + " AND dir_id=3 AND is_deleted=0 AND _id=record_id", null, "out_timestamp DESC,_id DESC");

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {

                    VnoteManager.refreshVnoteCache(readInboxRow(cursor), 100);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Deletes all vnotes of directory 6.
     */
    public static void emptyDeletedFolder(Context context) {

        context.getContentResolver().delete(
            Uri.withAppendedPath(CM_VnotesContentProvider.VNOTES_EMPTY_DIRECTORY_URI, Integer.toString(6)), null, null);

        VnoteManager.postUpdateMessage(new int[] {
            6,
            6
        });
    }

    /**
     * Starts a call to the given MDN, dropping a "+1" prefix.
     */
    public static void launchVoiceCall(String mdn, Activity activity) {

        if (activity != null) {

            if (Validation.isValidPhone(mdn)) {

                // A leading "+1" is dropped before the tel: URI is built.
                String number = mdn.startsWith("+1") ? mdn.substring(2) : mdn;

                activity.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));

            } else {

                DebugLog.logError(6, "launchVoiceCall: " + mdn + " is not a valid MDN");
            }
        }
    }

    public static boolean isTextFileType(long fileType) {

        return fileType == 1L || fileType == 2L;
    }

    public static int getLineCount() {

        Vector lines = VnoteManager.getInstance().getLines();

        return lines != null ? lines.size() : 0;
    }

    /**
     * Converts a line index into a position in the line choices (0 being all lines).
     */
    public static int toFilterPosition(int lineIndex) {

        // 99999 (all lines) and -1 map to position 0; every other index moves up by one.
        // toLineIndex does the reverse.
        return lineIndex != 99999 && lineIndex != -1 ? lineIndex + 1 : 0;
    }

    /**
     * Gets the id of the vnote after the given one in the inbox view, falling back on the cache.
     * 
     * @param vnoteId vnote id
     * @param dirId directory
     * 
     * @return the next vnote id, or -1
     */
    public static int getNextInboxVnoteId(int vnoteId, int dirId) {

        if (dirId == 3 && CM_VnoteInbox.getInstance() != null) {

            Cursor ubcursor = CM_VnoteInbox.getInstance().getListCursor();

            if (ubcursor != null && ubcursor.moveToFirst()) {

                do {

                    int colIdx = ubcursor.getColumnIndex("_id");

                    int id = ubcursor.getInt(colIdx);

                    if (id == vnoteId) {

                        if (ubcursor.moveToNext()) {

                            return ubcursor.getInt(colIdx);
                        }

                        return -1;
                    }

                } while (ubcursor.moveToNext());
            }
        }

        // The cache fallback returns the id after this one in cache order.
        return VnoteUtils.getNextVnoteId(vnoteId, dirId);
    }

    /**
     * Retrieves the total number of messages in the given directory, using the inbox view if available.
     * 
     * @param context given context
     * @param dirId directory id
     * 
     * @return total number of messages
     */

    public final static synchronized int getInboxCount(Context context, int dirId) {

        if (dirId == 3 && CM_VnoteInbox.getInstance() != null) {

            Cursor ubcursor = CM_VnoteInbox.getInstance().getListCursor();

            if (ubcursor != null) {

                return ubcursor.getCount();
            }
        }

        return getVnoteCount(context, dirId, false);
    }

    /**
     * Reads the first recipient address found; tries the emails, then the MDNs.
     */

    public static String getRecipientAddress(Cursor cursor) {

        String address = "";

        if (cursor == null) {

            return address;
        }

        int mdnIndex = cursor.getColumnIndex("recipient_mdns");
        int emailIndex = cursor.getColumnIndex("recipient_emails");

        if (emailIndex != -1) {

            address = cursor.getString(emailIndex);

            // Get the first address

            if (address != null && (address.length() > 0)) {

                StringTokenizer st = new StringTokenizer(address, ",");
                if (st.hasMoreTokens()) {
                    return st.nextToken();
                }

            }
        }

        if (mdnIndex != -1) {

            address = cursor.getString(mdnIndex);

            // Get the first address

            if (address != null && (address.length() > 0)) {

                StringTokenizer st = new StringTokenizer(address, ",");
                if (st.hasMoreTokens()) {
                    return st.nextToken();
                }

            }
        }

        return "";
    }

    /**
     * Retrieves the contact name for the given address.
     * 
     * @param rawVnoteData
     */

    public static String formatAddress(String rawVnoteData) {

        if (rawVnoteData != null) {

            ContactInfo contactinfo = VnoteUtils.lookupContact(rawVnoteData, null);

            return getContactName(contactinfo);
        }

        return null;
    }

    public static List getShareTargetsAudio(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent audioIntent = new Intent();
        audioIntent.setAction("android.intent.action.SEND");
        audioIntent.setType("audio/amr");
        List<ResolveInfo> audioShareTargets = pm.queryIntentActivities(audioIntent, PackageManager.MATCH_DEFAULT_ONLY);

        List shareTargets = new ArrayList();

        int infoSize = audioShareTargets.size();
        for (int i = 0; i < infoSize; i++) {

            shareTargets.add(new ResolveEntry(audioShareTargets.get(i), 1));
        }

        return shareTargets;
    }

    public final static void openInbox(Activity activity) {

        final Intent intent = new Intent(activity, CM_VnoteInbox.class);
        // clear the activity stack
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Issues an SMS send intent with the given address
     * 
     * @param address
     * @param activity
     */
    public static void sendSmsAddress(String address, Activity activity) {

        if (activity != null) {

            if (address != null && (address.length() > 0)) {

                if (PhoneNumberUtils.isGlobalPhoneNumber(address)) {

                    address = VnoteUtils.formatPhoneNumber(address);
                }
            }

            // Before version 5, commas are kept; later versions take ';' as the separator between
            // several recipients.
            Uri mdnUri =
                Uri.fromParts("sms", (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) ? address.replace(",", ";") : address, null);

            activity.startActivity(new Intent("android.intent.action.SENDTO", mdnUri));
        }
    }

    /**
     * Determines if the read bit (2) is set in the given status.
     * 
     * @param status vnote status
     * 
     * @return true if the bit is set
     */
    public static boolean isAudioBitSet(long status) {

        return (status & 2L) == 2L;
    }

    /**
     * Issues a send intent for the given text
     */
    public static boolean shareText(Activity activity, String text) {

        try {

            final Intent i = new Intent("android.intent.action.SEND");

            i.putExtra("android.intent.extra.TEXT", text);

            i.setType("text/csv");

            activity.startActivity(Intent.createChooser(i, activity.getString(R.string.menu_compose)));
            return true;

        } catch (ActivityNotFoundException ex) {

            Toast.makeText(activity, activity.getString(R.string.noemail_intent), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Deletes the given vnote from the given directory, deleting it completely for usable lines.
     * 
     * @param context given context
     * @param recId vnote id
     * @param dirId directory of the vnote
     * 
     * @return true if the vnote was deleted
     */
    public static boolean isVnoteInDir(Context context, int recId, int dirId) {

        // Picks the delete path: outside line mode 2 only directory 0 skips the deleted folder,
        // and then the vnote is actually deleted.
        boolean bFolderDelete = VnoteUtils.canUseLine(dirId);

        return deleteVnoteWithId(context, recId, dirId, bFolderDelete);
    }

    public static int getPreviousVnoteId(int vnoteId, int dirId) {

        VnoteCache cache = VnoteManager.getVnoteCache(dirId);

        int i = cache.indexOfId(vnoteId);

        if (i > 0) {

            return cache.idAt(i - 1);
        }

        return -1;
    }

    /**
     * Counts the unheard vnotes of the given directory whose file type is neither 1 nor 2.
     * 
     * @param ctxt given context
     * @param dir given directory
     * 
     * @return number of vnotes, or -1 if the query failed
     */

    public static int countUnheardAudio(Context ctxt, int dir) {

        String fields[] = {
            "_id",
        };

        ContentResolver cr = ctxt.getContentResolver();
        String selection;
        if (dir == 6) {

            selection =
                new String("(status & 2 == 0 ) AND _id=record_id AND file_type!=1 AND file_type!=2 AND dir_id="
                    + dir + " AND is_deleted!=2");

        } else {

            selection =
                new String("(status & 2 == 0 ) AND _id=record_id AND file_type!=1 AND file_type!=2 AND dir_id="
                    + dir + " AND is_deleted=0");
        }

        DebugLog.logDebug(6, "getNumUnheardAudioMsgs query start");
        
        Cursor cursor = cr.query(ProviderUris.VNOTES_MIME_JOIN_URI, fields, selection, null, null);

        int count;

        if (cursor != null) {

            count = cursor.getCount();

            cursor.close();

        } else {

            count = -1;
        }

        return count;
    }

    /**
     * Finds the index of the first line whose address is contained in the given string.
     */
    public static int getLineIndexForAddress(String address) {

        Vector lines = VnoteManager.getInstance().getLines();

        if (VnoteManager.sharedLinesEnabled && lines != null && address != null) {

            int size = lines.size();

            for (int i = 0; i < size; i++) {

                VnoteInfo line = (VnoteInfo) lines.get(i);

                if (line.name != null && address.contains(line.name)) {

                    return i;
                }
            }

            return -1;
        }

        return -1;
    }

    public static VnoteInfo getLineInfo(int lineIndex) {

        Vector lines = VnoteManager.getInstance().getLines();
        VnoteInfo line = null;

        if (lines != null && VnoteManager.sharedLinesEnabled) {

            try {

                line = (VnoteInfo) lines.get(lineIndex);

            } catch (Exception e) {
                // out of range: no line
            }
        }

        return line;
    }

    /**
     * Reads an inbox list row into a vnote snapshot.
     */
    public static VnoteSnapshot readInboxRow(Cursor cursor) {

        // Column positions follow CM_VnoteInbox.VNOTE_PROJECTION; only timestamps 0 and 1 are filled
        // and the rest stay 0.
        long[] timestamps = new long[6];
        VnoteSnapshot vnote = new VnoteSnapshot();

        vnote.setRecordId(cursor.getInt(0));
        vnote.setRecipientMdns(cursor.getString(1));
        timestamps[0] = cursor.getLong(3);
        timestamps[1] = cursor.getLong(12);
        vnote.setTimestamps(timestamps);
        vnote.setSenderMdn(cursor.getString(4));
        vnote.setSenderEmail(cursor.getString(5));
        vnote.setSenderName(cursor.getString(6));
        vnote.setFlags((long) cursor.getInt(7));
        vnote.setPreviousSender(cursor.getString(8));
        vnote.setRecipientEmails(cursor.getString(9));
        vnote.setTxtSummary(cursor.getString(10));
        vnote.setDuration((long) cursor.getInt(13));
        vnote.setFileType((long) cursor.getInt(15));
        vnote.setFilename(cursor.getString(16));
        vnote.setDirId(cursor.getInt(11));

        return vnote;
    }

    public final static List getShareTargetsText(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent textIntent = new Intent();
        textIntent.setAction("android.intent.action.SEND");
        textIntent.setType("text/plain");
        List<ResolveInfo> shareTargetsText = pm.queryIntentActivities(textIntent, PackageManager.MATCH_DEFAULT_ONLY);

        List shareTargets = new ArrayList();

        int infoSize = shareTargetsText.size();
        for (int i = 0; i < infoSize; i++) {

            shareTargets.add(new ResolveEntry(shareTargetsText.get(i), 2));
        }

        return shareTargets;
    }

    /**
     * Brings up a chooser form to select an outbox message to delete.
     */

    public final static void startDeletedList(Activity activity) {

        final Intent intent = new Intent(activity, CM_VnoteDeleteForm.class);

        intent.putExtra("vnotedir", 1);

        activity.startActivity(intent);
    }

    /**
     * Sets the read bit (2) of the given vnote.
     * 
     * @param context
     * @param recId
     * @param dirId
     */

    public final static synchronized void setReadWithId(Context context, int recId, int dirId) {

        MetricRecord.submit(new SetReadRequest(recId, dirId));

        VnoteCache cache = VnoteManager.getVnoteCache(dirId);

        PlaybackRequest vnote = cache.getCached(recId);

        long status;

        if (vnote != null) {

            // The cached status goes through an int cast, so any bits above 31 are lost.
            status = (int) vnote.getFlags();

        } else {

            Cursor cursor = cache.queryById(context, recId, new String[] {
                "status"
            });

            if (cursor == null) {

                MetricRecord.submit(new SetReadResult(4));

                return;
            }

            if (!cursor.moveToFirst()) {

                cursor.close();

                MetricRecord.submit(new SetReadResult(29));

                return;
            }

            status = cursor.getInt(0);

            cursor.close();
        }

        if ((status & 2L) != 2L) {

            ContentValues vals = new ContentValues();

            final ContentResolver resolver = context.getContentResolver();

            Long readTime = System.currentTimeMillis() / 1000L;

            long newStatus = status | 2L;

            vals.put("status", Long.valueOf(newStatus));
            vals.put("read_timestamp", readTime);

            DebugLog.logDebug(6, "setReadWithId update started");
            
            // Directory 5 skips the unread list and notifications, and only updates the cached
            // item.
            if (dirId == 5) {

                resolver.update(Uri.withAppendedPath(VnoteManager.VNOTES_EXTERNAL_URI, String.valueOf(recId)), vals,
                    null, null);
                
                DebugLog.logDebug(6, "setReadWithId update ended");

                // Use this to mark the msg as heard immediately

                if (vnote != null) {

                    long[] timestamps = vnote.getTimestamps();

                    vnote.setFlags(newStatus);
                    timestamps[3] = readTime;

                    vnote.setTimestamps(timestamps);
                }

            } else {

                resolver.update(Uri.withAppendedPath(VnoteManager.VNOTES_URI, String.valueOf(recId)), vals, null, null);
                
                DebugLog.logDebug(6, "setReadWithId update ended");

                // Use this to mark the msg as heard immediately
                if (vnote != null) {

                    long[] timestamps = vnote.getTimestamps();

                    vnote.setFlags(newStatus);
                    timestamps[3] = readTime;

                    vnote.setTimestamps(timestamps);
                }

                VnoteManager.getInstance().removeUnreadVnote(recId, true);
                VnoteManager.getInstance().decrementUnreadForVnote(recId, false);
            }

            MetricRecord.submit(new SetReadResult(0));
        }
    }

    /**
     * Builds the line choices: "all lines" followed by each line's name and formatted address.
     */
    public static CharSequence[] getLineChoices() {

        int count = getLineCount();
        Vector lines = VnoteManager.getInstance().getLines();
        // Choice 0 is "all lines"; choice i describes line i-1.
        CharSequence[] choices = new CharSequence[count + 1];

        choices[0] = VnoteManager.getAppContext().getString(R.string.all_lines);

        for (int i = 1; i < count + 1; i++) {

            choices[i] =
                getLineNameAt(i - 1) + " (" + formatPhoneNumber(((VnoteInfo) lines.get(i - 1)).name) + ")";
        }

        return choices;
    }

    /**
     * Converts a position in the line choices into a line index (99999 for all lines).
     */
    public static int toLineIndex(int position) {

        return position == 0 ? 99999 : position - 1;
    }

    /**
     * @param vnoteId vnote id
     * @param dirId directory id
     * @return the position of the vnote in the current view or cache
     */
    public final static synchronized int getVnotePosition(int vnoteId, int dirId) {

        Cursor cursor = null;

        // Directories 5 and 3 use their current views if open; otherwise, or when the vnote is not
        // in the view, the cache position is used.
        if (dirId == 5 && CM_VnoteSaved.getInstance() != null) {

            cursor = CM_VnoteSaved.getInstance().getListCursor();
        }

        if (dirId == 3 && CM_VnoteInbox.getInstance() != null) {

            cursor = CM_VnoteInbox.getInstance().getListCursor();
        }

        int pos;

        if (cursor != null && cursor.moveToFirst()) {

            pos = 0;

            int colIdx = cursor.getColumnIndex("_id");

            do {

                int id = cursor.getInt(colIdx);

                if (id == vnoteId) {

                    return pos;
                }

                pos++;

            } while (cursor.moveToNext());
        }

        pos = getVnotePositionInDir(vnoteId, dirId);

        return pos;
    }

    /**
     * Formats the given phone number as xxx-xxx-xxxx (or xxx-xxxx), dropping a leading "+1" or "1".
     * Numbers of other lengths are returned with only the digits and '+' kept.
     * 
     * @param phoneStr
     * 
     * @return formatted phone number
     */
    public final static String formatPhoneNumber(String phoneStr) {

        // Formats by length once '+' and digits are kept: "+15551234567" (12) becomes
        // 555-123-4567, "15551234567" (11) also becomes 555-123-4567, "5551234567" (10) keeps all
        // digits and "5551234" (7) becomes 555-1234.
        int idx = 1;
        int prefixLen = 0;
        StringBuffer buf = new StringBuffer("");
        String digits;

        if (phoneStr != null && phoneStr.length() != 0) {

            digits = phoneStr.replaceAll("[^0-9+]", "");

            int len = digits.length();

            // Other lengths are returned with only digits and '+' left, and no dashes.
            if (len == 12 || len == 11 || len == 10 || len == 7) {

                // A 12-character number must start with "+1"; if it does not, it is returned as it
                // is. Otherwise the first two characters are skipped.
                if (len == 12) {

                    if (digits.charAt(0) != '+' || digits.charAt(1) != '1') {

                        return digits;
                    }

                    prefixLen = 2;
                }

                // An 11-digit number must start with "1"; idx keeps its starting value of 1, so
                // that leading digit is skipped.
                if (len == 11) {

                    if (!digits.startsWith("1")) {

                        return digits;
                    }

                } else {

                    // For 12, 10 or 7 characters the start index is the prefix length: 2 after
                    // "+1", 0 otherwise.
                    idx = prefixLen;
                }

                // Only numbers of 10 or more digits have an area code group; a 7-digit number is
                // grouped as xxx-xxxx.
                if (len >= 10) {

                    buf.append(digits.substring(idx, idx + 3));
                    buf.append('-');
                    idx += 3;
                }

                buf.append(digits.substring(idx, idx + 3)).append('-');
                idx += 3;

                digits = buf.append(digits.substring(idx, idx + 4)).toString();
            }

        } else {

            // A null or empty input gives an empty string, never null.
            digits = buf.toString();
        }

        return digits;
    }

    public static List getShareTargetsMixed(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("audio/amr");
        List<ResolveInfo> shareTargetsAudio = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        intent.setType("text/plain");
        List<ResolveInfo> shareTargetsText = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Check the list of text apps for matches across the two lists of apps

        List shareTargets = new ArrayList();

        for (int i = 0; i < shareTargetsAudio.size(); i++) {

            ResolveInfo info = shareTargetsAudio.get(i);

            // An app that handles both audio and text gets type 3 and is removed from the text
            // list, so it is listed only once.
            boolean bMismatch = true;
            for (int j = 0; j < shareTargetsText.size(); j++) {

                if (info.activityInfo.packageName.equals(shareTargetsText.get(j).activityInfo.packageName)
                    && info.activityInfo.name.equals(shareTargetsText.get(j).activityInfo.name)) {

                    bMismatch = false;
                    shareTargetsText.remove(j);
                    break;
                }
            }

            if (!bMismatch) // a match: the app handles both audio and text
            {
                shareTargets.add(new ResolveEntry(shareTargetsAudio.get(i), 3));

            } else {

                shareTargets.add(new ResolveEntry(shareTargetsAudio.get(i), 1));
            }

        }

        // Apps left in the text list handle only text, and get type 2.
        for (int i = 0; i < shareTargetsText.size(); i++) {

            shareTargets.add(new ResolveEntry(shareTargetsText.get(i), 2));
        }

        return shareTargets;
    }

    /**
     * @param vnoteId vnote id
     * @return the file types of the given inbox vnote
     */
    public final static Vector getVnodesForDir(Context context, int vnoteId) {

        return getFileTypes(context, vnoteId, 3);
    }

    public static void clearCaches() {

        VnoteManager.getContactCache().clear();
        VnoteManager.getContactPhotoCache().clear();
    }

    public final static void startDeletedFolder(Activity activity) {

        final Intent intent = new Intent(activity, CM_DeletedForm.class);
        activity.startActivity(intent);
    }

    
    public static boolean hasMimeFiles(Context context, int recId, int dirId) {

        boolean bHasMime = false;

        VnoteCache cache = VnoteManager.getVnoteCache(dirId);
        PlaybackRequest vnote = cache.getCached(recId);

        if (vnote != null) {

            bHasMime = isAudioOnlyMessage(vnote);

        } else // fetch additional data from DB
        {
            Cursor cursor = cache.queryById(context, recId, new String[] {
                "file_type"
            });

            if (cursor == null) {

                MetricRecord.submit(new SetReadResult(4));

            } else {

                int cursorCount = cursor.getCount();

                // The array is sized from the row count, so every slot is filled by the loop
                // below.
                int[] types = new int[cursorCount];

                if (cursor.moveToFirst()) {

                    int count = 0;

                    do {

                        types[count] = cursor.getInt(0);
                        count++;

                    } while (cursor.moveToNext());
                }

                cursor.close();

                bHasMime = containsOnlyAudio(types, cursorCount);
            }
        }

        return bHasMime;
    }

    /**
     * gets the position of the vnote in the cache of the given directory
     * 
     * @param vnoteId
     * @param dirId
     * @return position
     */
    public final static synchronized int getVnotePositionInDir(int vnoteId, int dirId) {

        return VnoteManager.getVnoteCache(dirId).indexOfId(vnoteId);
    }

    /**
     * @param pos line index
     * @return the name of the line at the given position
     */
    public final static String getLineNameAt(int pos) {

        String name = "";

        try {

            VnoteInfo record = getLineInfo(pos);

            name = record == null ? "" : record.text;

        } catch (Exception e) {
            // keep the empty name
        }

        return name;
    }

    /**
     * Normalizes the given phone number into "+1" form, adding the area code to 7 digit numbers. Email
     * addresses are returned without '-' characters.
     * 
     * @param address given address
     * 
     * @return the normalized address, or null if the address is blank
     */
    public static String normalizeAddress(String address) {

        String result;

        if (address != null && !address.trim().equals("")) {

            boolean hasPlus = address.startsWith("+");

            result = Strings.removeChars(address.trim(), "-");

            // Email addresses and numbers already of the form "+1" plus 10 digits are left as they
            // are.
            if (result.indexOf("@") == -1 && (!result.startsWith("+1") || result.length() != 12)) {

                String countryCode = "+1".substring(1);
                String areaCode = VnoteManager.getAreaCode();
                String number;

                // A 7-digit number without '+' is given the app's area code. The country code
                // checks below still look at the original digits.
                if (result.length() == 7 && !hasPlus) {

                    number = areaCode + result;

                } else {

                    number = result;
                }

                // "15551234567" becomes "+15551234567"; a 10-digit "5551234567" becomes
                // "+15551234567"; a number already starting with '+' is kept.
                if (result.startsWith(countryCode) && result.length() == 11) {

                    result = "+" + number;

                } else if (result.startsWith("+")) {

                    result = number;

                } else if (result.length() == 10 && !hasPlus) {

                    result = "+1" + number;

                } else {

                    result = number;
                }
            }

        } else {

            result = null;
        }

        return result;
    }

    public static void clearContactVnoteMap() {

        VnoteManager.getContactVnoteMap().clear();
    }

    public final static void startDeletedFolderForm(Activity activity) {

        final Intent intent = new Intent(activity, CM_DeletedFolderForm.class);

        activity.startActivity(intent);
    }

    /**
     * Moves the given draft to the outbox.
     * 
     * @param context
     * @param draftId id of the draft vnote
     * @return true if the draft was moved
     */

    public final static boolean sendDraft(Context context, int draftId) {

        boolean bResult = false;

        MetricRecord.submit(new SendRequest(draftId));

        ContentValues vals = new ContentValues();
        Long timestamp = System.currentTimeMillis() / 1000L;

        Cursor cursor = queryVnote(context, 0, draftId, new String[] {
            "dir_id"
        });

        if (cursor != null) {

            // Verify the departing vnote is indeed from drafts

            if (cursor.moveToFirst()) {

                int dirId = cursor.getInt(0);

                // Only drafts (directory 0) can be sent; if no row is found the draft is still
                // moved to the outbox.
                if (dirId != 0) {

                    DebugLog.logError(6, "VnoteSend - attempted to send a non-draft vnote" + draftId + ", "
                        + dirId);

                    cursor.close();

                    MetricRecord.submit(new SendResult(false));

                    return bResult;
                }
            }

            cursor.close();

            // Sending moves the draft to directory 1 and stamps the out time in seconds.
            vals.put("dir_id", Integer.valueOf(1));
            vals.put("out_timestamp", timestamp);

            bResult = updateVnote(context, draftId, vals);

            if (bResult) {

                VnoteUtils.getVnoteCount(context, 1, true);
            }

            MetricRecord.submit(new SendResult(bResult));

        } else {

            DebugLog.logError(6, "VnoteSend - draft not found: " + draftId);
            MetricRecord.submit(new SendResult(false));
        }

        return bResult;
    }

    /**
     * Packs the contact information for the given address into a {@link ContactLookupResult}.
     * 
     * @param address
     */

    public final static Recipient lookupContactResult(String address) {

        boolean isPhone = Validation.isValidPhone(address);
        boolean isEmail = Validation.isValidEmail(address);
        Uri uri = null;
        String data;

        // A formatted number such as "(555) 123-4567" is tried again with spaces, brackets, '-'
        // and '+' removed.
        if (!isPhone) {

            // Strip phone number formatting

            data = Strings.removeChars(address, " ()-+");

            isPhone = Validation.isValidPhone(data);

            if (!isPhone) {

                data = address;
            }

        } else {

            data = address;
        }

        String normalized;

        if (isPhone) {

            normalized = normalizeAddress(data);

        } else {

            normalized = address;
        }

        int nlines[] = new int[1];
        ContactInfo contactInfo = lookupContact(normalized, nlines);
        int oid;
        boolean bFound;
        String label;

        if (contactInfo != null) {

            oid = (int) contactInfo.contactId;
            uri = contactInfo.uri;

            String name = getContactName(contactInfo);

            if (TextUtils.isEmpty(name)) {

                if (isPhone) {

                    label = formatPhoneNumber(data);

                } else {

                    label = data;
                }

            } else {

                label = name;
            }

            bFound = true;

        } else {

            label = resolveAddress(normalized);
            oid = 0;
            bFound = false;
        }

        // dtype is 1 for a phone number, 2 for an email address and 0 for anything else.
        int dtype = !isPhone ? (isEmail ? 2 : 0) : 1;

        return new Recipient(normalized, label, dtype, oid, uri);
    }

    /**
     * Retrieves the inbox vnote info for the vnote id.
     * 
     * @param context the context.
     * @param recId the id of the vnote being retrieved.
     */

    /** A note opened from its notification starts playing when it is an audio note. */
    public static boolean shouldAutoplay(Context context, int recId, int dirId) {
        VnoteSnapshot vnote = loadVnoteDetails(context, dirId, recId);
        return vnote != null && isAudioType(vnote.getFileType());
    }

    public static VnoteSnapshot getInboxVnote(Context context, int recId) {

        return loadVnoteDetails(context, 3, recId);
    }

    /**
     * @param currPos line index
     * @return the name of the line at the given index
     */
    public final static String getLineNumber(int currPos) {

        if (!VnoteManager.sharedLinesEnabled) {

            return null;
        }

        try {

            Vector records = VnoteManager.getInstance().getLines();

            if (records != null) {

                return ((VnoteInfo) records.get(currPos)).text;
            }

        } catch (Exception e) {
            // fall through to null
        }

        return null;
    }

    /**
     * Builds a name for a message file from the given vnote id and file type.
     */
    public final static String buildFileName(int id, int type) {

        StringBuffer buf = new StringBuffer();

        // The id is written in upper-case hex, e.g. id 255 with type 18 gives "UI-FF.AMR". Types
        // not listed get no extension.
        buf.append("UI-" + Integer.toHexString(id).toUpperCase());

        switch (type) {
        case 1:
            buf.append(".TXT");
            break;

        case 11:
            buf.append(".EVF");
            break;

        case 12:
            buf.append(".EVH");
            break;

        case 18:
            buf.append(".AMR");
            break;

        case 19:
            buf.append(".AWB");
            break;

        case 20:
            buf.append(".MP3");
            break;

        default:
            break;
        }

        return (buf.toString());
    }

    public final static void clearGlobalCache() {

        if (BuildConfig.DEBUG) {

            VnoteManager.getCachedVttSubscription().reset();
        }

        DebugLog.logInfo(6, "VnoteApp cleared Global cache");
    }

    /**
     * starts move activity for the inbox
     */
    public final static void startMoveForm(Activity activity) {

        final Intent intent = new Intent(activity, CM_VnoteInboxMoveForm.class);
        intent.putExtra("vnotedir", 3);
        intent.putExtra("usefilter", false);
        activity.startActivity(intent);
    }

    /**
     * Obtains the address for the default line.
     * 
     * @return the MDN of the current plan
     */
    public final static String getDefaultAddress() {

        return VnoteManager.getInstance().getPlanInfo().text;
    }

    /**
     * Updates the line name for the given index with a valid name.
     * 
     * @param lineIndex line index
     */
    public static void initLineName(int lineIndex) {

        if (VnoteManager.sharedLinesEnabled) {

            Context ctx = VnoteManager.getAppContext();

            VnoteInfo lntyp = ((VnoteInfo) VnoteManager.getInstance().getLines().get(lineIndex));

            String name = lntyp.text;

            if (TextUtils.isEmpty(name)) {

                lntyp.text = VnoteUtils.getLineName(ctx, lineIndex);

            } else {

                lntyp.text = name;
            }
        }
    }

    public final static void startSavedList(Activity activity) {

        activity.startActivity(new Intent(activity, CM_VnoteSaved.class));
    }

    /**
     * Checks if the given address matches the automatic activation address.
     * 
     * @param address given address to test against
     * @return true if the given address is the automatic activation address
     */
    public static boolean isAutoActivationAddress(String address) {

        if (!TextUtils.isEmpty(address) && address.equals("activate@vvm.example")) {

            return true;
        }

        return false;
    }

    /**
     * Creates a pair of integers.
     * 
     * @return a pair of integers
     */
    public static int[] makeIntPair(int val1, int val2) {

        int pair[] = new int[] {
            val1,
            val2
        };
        return pair;
    }

    /**
     * Conts the unheard audio vnotes with an out timestamp in the current inbox view.
     * 
     * @return number of vnotes, or -1 if not available
     */
    public static int countFilteredUnheard(int dirId) {

        if (dirId != 3) {

            DebugLog.logError(6, "FilteredUnheardAudio must for inbox");

            return -1;
        }

        if (CM_VnoteInbox.getInstance() != null) {

            Cursor ubcursor = CM_VnoteInbox.getInstance().getListCursor();

            if (ubcursor != null && ubcursor.moveToFirst()) {

                // prepare the indices to step through the cursor

                int statusIdx = ubcursor.getColumnIndex("status");
                int fileTypeIdx = ubcursor.getColumnIndex("file_type");
                int dateIdx = ubcursor.getColumnIndex("out_timestamp");
                int count = 0;

                do {

                    boolean bUnheard = ((ubcursor.getInt(statusIdx) & 2L) == 0L);

                    if (ubcursor.getLong(dateIdx) != 0L && bUnheard && fileTypeIdx != -1
                        && isAudioType(ubcursor.getInt(fileTypeIdx))) {

                        count++;
                    }

                } while (ubcursor.moveToNext());

                return count;
            }
        }

        return -1;
    }

    /**
     * Starts the {@link CM_VnoteSavedMoveForm}.
     */

    public static void startSavedMoveForm(Activity activity) {

        Intent intent = new Intent(activity, CM_VnoteSavedMoveForm.class);

        intent.putExtra("vnotedir", 5);
        intent.putExtra("usefilter", false);

        activity.startActivity(intent);
    }

    /**
     * Checks if the outbox still has space for additional messages based on the current plan.
     * 
     * @return true if the outbox still has space for additional messages
     */
    public static boolean hasLineSpace() {

        VnoteManager app = VnoteManager.getInstance();

        int count = VnoteUtils.getVnoteCount(VnoteManager.getAppContext(), 1, false);

        // A limit of 0 means no limit.
        return app.getPlanInfo().smallLimit == 0 || count < app.getPlanInfo().smallLimit;
    }

    public static boolean isExpiryNoticeAddress(String address) {

        return !TextUtils.isEmpty(address) && address.startsWith("vtt_expiry_notice@");
    }

    public final static void startOutbox(Activity activity) {

        final Intent intent = new Intent(activity, CM_VnoteOutbox.class);
        activity.startActivity(intent);

    }

    /**
     * Checks if directory 5 still has space for additional messages based on the current plan.
     * 
     * @return true if there is space for additional messages
     */
    public static boolean hasSubscriptionSpace() {

        VnoteManager app = VnoteManager.getInstance();

        int count = VnoteUtils.getVnoteCount(VnoteManager.getAppContext(), 5, false);

        return app.getPlanInfo().largeLimit == 0 || count < app.getPlanInfo().largeLimit;
    }

    /**
     * Determines if the given media type is an audio or text type.
     * 
     * @param type
     * 
     * @return true if the given media type is recordable
     */
    public static boolean isRecordableType(int type) {

        return type == 20 || type == 18 || type == 21 || type == 22 || type == 11 || type == 12 || type == 1
            || type == 2;
    }

    /**
     * Retrieves the file type value from the given file type code.
     * 
     * @param fileTypeCode
     * @return the mapped value, or 0
     */
    public final static int getMimeTypeFromCode(int fileTypeCode) {

        // Type 18 maps to 1, 21 to 3, 22 to 4, and every other type to 0.
        return fileTypeCode == 18 ? 1 : fileTypeCode == 21 ? 3 : fileTypeCode == 22 ? 4 : 0;
    }

    /**
     * Starts the settings form.
     * 
     * @param activity calling activity
     */
    public final static void startSettings(Activity activity) {

        activity.startActivity(new Intent(activity, CM_VnoteSettingsForm.class));
    }

    /**
     * Checks if the inbox still has space for additional messages based on the current plan.
     * 
     * @return true if the inbox still has space for additional messages
     */
    public static boolean hasTrialSpace() {

        VnoteManager app = VnoteManager.getInstance();

        int count = VnoteUtils.getVnoteCount(VnoteManager.getAppContext(), 3, false);

        return app.getPlanInfo().defaultLimit == 0 || count < app.getPlanInfo().defaultLimit;
    }

    /**
     * Retrieves the menu string for the current subscription state.
     * 
     * @return the menu string resource, or 0
     */
    public final static int getMenuFlag() {

        int trialFlag = R.string.menu_trial;
        int planState = VnoteManager.getCachedVttSubscription().getState();
        SubscriptionState info = SubscriptionManager.getSubscription();
        int number = SubscriptionManager.getProducts().size();

        VnoteManager.getCachedVttSubscription();
        int activeCount = SubscriptionManager.getActiveProducts().size();

        switch (planState) {

        case 1:
        case 2: {

            VnoteManager.getCachedVttSubscription();
            if (SubscriptionManager.hasFreeProduct()) {

                return trialFlag;
            }

            break;
        }

        case 3:
        case 4:
        case 9:
            return 0;

        case 6: {

            VttPlan subscriptionProduct = info.currentPlan;

            if (subscriptionProduct != null && subscriptionProduct.planType == 0) {

                if (activeCount > 0) {

                    return R.string.menu_subscribe;
                }

                break;
            }

            return 0;
        }

        case 7:
        case 10:

            if (number != 0) {

                VnoteManager.getCachedVttSubscription();
                if (!SubscriptionManager.hasFreeProduct()) {

                    if (activeCount > 0) {

                        return R.string.menu_subscribe;
                    }

                    break;
                }

                return trialFlag;
            }

            break;

        default:
            break;
        }

        return 0;
    }

    /**
     * Starts the about form.
     * 
     * @param activity calling activity
     */
    public final static void startAbout(Activity activity) {

        activity.startActivity(new Intent(activity, CM_VnoteAboutForm.class));
    }

    /**
     * Checks if the menu item for product purchase is enabled for the given state.
     * 
     * @param state
     * 
     * @return true if the menu item for product purchase is enabled
     */
    public final static boolean isMenuEnabled(int state) {

        boolean enabled = false;

        switch (state) {

        // States 1, 2, 3 and 7 are disabled. States 4 and 11 are enabled only when a free product
        // exists, and all other states are enabled.
        case 1:
        case 2:
        case 3:
        case 7:
            break;

        case 4:
        case 11: {

            VnoteManager.getCachedVttSubscription();
            if (!SubscriptionManager.hasFreeProduct()) {
                break;
            }
        }
        // falls through

        default:
            enabled = true;
            break;
        }

        return enabled;
    }

    /**
     * Retrieves the menu type for the current subscription state.
     * 
     * @return 2 for subscribe, 1 for trial, 0 otherwise
     */
    public final static int getPlanMenuType() {

        int menuFlag = getMenuFlag();

        return menuFlag == R.string.menu_subscribe ? 2 : menuFlag == R.string.menu_trial ? 1 : 0;
    }

    /**
     * Brings up the auto-forward settings
     */
    public final static void startAutoForwardSettings(Activity activity) {

        activity.startActivity(new Intent(activity, CM_VnoteAutoForwardSettingsForm.class));
    }

    /**
     * Checks if the given line can be used, which is always the case in line mode 2.
     * 
     * @param val line index
     * 
     * @return true if the given line can be used
     */
    public static boolean canUseLine(int val) {

        // The parameter is compared with 0, not a line count; callers pass a directory id here.
        return VnoteManager.getInstance().getDeleteMode() == 2 || val == 0;
    }

    /**
     * Brings up account settings related to social modes
     */
    public final static void startSocialSettings(Activity activity) {

        activity.startActivity(new Intent(activity, SM_SocialAccountSettings.class));
    }

    /**
     * Checks the free storage available on the SD card.
     * 
     * @return true if there is at least 500000 bytes of free space
     */

    public static boolean hasFreeStorage() {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvail = (long) stat.getBlockSize() * stat.getAvailableBlocks();

        DebugLog.logDebug(6, "Bytes avail: " + bytesAvail);

        // Checks for at least 500000 bytes free on external storage; the block size and count are
        // multiplied as long to avoid overflow.
        return bytesAvail >= 500000L;
    }

    /**
     * Checks the subscription state and returns true if the upgrade screen should be shown.
     * 
     * @return true if the upgrade screen should be shown
     */

    public static boolean shouldShowUpgrade() {

        boolean bShowNagScreen = true;

        switch (VnoteManager.getCachedVttSubscription().getState()) {

        case 4:
        case 11:

            // A null subscription also hides the nag screen in states 4 and 11.
            if (VnoteManager.getCachedVttSubscription() != null ? !SubscriptionManager.isFreeTrial() : true) {

                bShowNagScreen = false;
            }

            break;

        case 6:
        case 9:
        case 10:
            break;

        default:
            bShowNagScreen = false;
            break;
        }

        return bShowNagScreen;
    }

    /**
     * Creates empty .nomedia files in the vnote and temp folders on the SD card so they are not scanned
     * for media.
     */
    public static void createNoMediaFiles() {

        try {

            File savedFolder =
                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/smvvm");

            if (savedFolder.exists() && savedFolder.isDirectory()) {

                File noMediaFile = new File(savedFolder, ".nomedia");

                if (noMediaFile.createNewFile()) {

                    DebugLog.logInfo(6, ".nomedia created on SD card saved folder", "");

                } else {

                    DebugLog.logInfo(6, ".nomedia exists on SD card saved folder", "");
                }
            }

            File tempFolder =
                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + VnoteManager.tempDirectory);

            if (tempFolder.exists() && tempFolder.isDirectory()) {

                File noMediaFile = new File(tempFolder, ".nomedia");

                if (noMediaFile.createNewFile()) {

                    DebugLog.logInfo(6, ".nomedia created on SD card temp folder", "");

                } else {

                    DebugLog.logInfo(6, ".nomedia exists on SD card temp folder", "");
                }
            }

        } catch (IOException e) {

            DebugLog.logError(6, "Error creating nomedia file: " + e.getStackTrace(),
                new Object[] {
                    ""
                });
        }
    }

    /**
     * Starts the batch delete timer with the configured value when in line mode 2 or when the timer is not
     * running.
     */
    public static void refreshLineState() {

        int oldMode = VnoteManager.getInstance().getDeleteMode();
        String value = ConfigHost.getInstance().getString(14342, 0, "");

        // The timer is restarted in line mode 2 even when it is already running; in other modes it
        // is started only if it is not running.
        if (oldMode == 2 || (oldMode != 2 && !VnoteManager.isBatchTimerRunning())) {

            VnoteManager.getInstance().startBatchTimer(value, false);
        }
    }

    /**
     * Retrieves the vnote folder name.
     * 
     * @return the folder name
     */
    public final static String getVnoteFolderName() {

        return "smvvm";
    }

    /**
     * Sets the theme stored under "preference_theme" (0 light, 1 dark) on a screen; screens call
     * it before they inflate their layout.
     */
    public static void applyTheme(Context context) {
        int theme = PreferenceManager.getDefaultSharedPreferences(context).getInt("preference_theme", 0);
        context.setTheme(theme == 1 ? android.R.style.Theme_Holo : android.R.style.Theme_Holo_Light);
    }

    /**
     * True when the installed package is marked debuggable in its manifest.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True for a note that is one remote text part (file type 1) and nothing to play; the lists
     * then hide the playback controls and the duration.
     */
    public static boolean isSingleSelection(String[] filenames, int[] fileTypes) {
        return filenames != null && filenames.length == 1 && fileTypes != null && fileTypes[0] == 1;
    }

    /**
     * The day of a time in milliseconds as "Today", "Yesterday" or a date in the given style. A
     * given holder gets 1 for the first two, which the lists follow with the time of day.
     */
    public static String formatDate(long milliseconds, int style, IntHolder relative) {
        String day = DateTime.formatRelativeDay(milliseconds, style);
        if (relative != null) {
            relative.value = (day.equals("Today") || day.equals("Yesterday")) ? 1 : 0;
        }
        return day;
    }

    /** True when the list holds a recipient of the same type with the same address. */
    public static boolean containsAddress(Vector recipients, Recipient recipient) {
        if (recipients != null && recipient != null) {
            for (int i = 0; i < recipients.size(); i++) {
                Recipient r = (Recipient) recipients.get(i);
                if (r.getType() == recipient.getType() && TextUtils.equals(r.getAddress(), recipient.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The newest last-known location of the enabled providers, or null when none has one. */
    public static Location getLastLocation() {
        LocationManager manager = (LocationManager) VnoteManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** The last location as "latitude"/"longitude" doubles for the ad events, or null. */
    public static Bundle getLocationBundle() {
        Location location = getLastLocation();
        if (location == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", location.getLatitude());
        bundle.putDouble("longitude", location.getLongitude());
        return bundle;
    }
    /** Opens the help pages (SM_WebHelpForm). */
    public static void openWebHelp(Activity activity) {
        activity.startActivity(new Intent(activity, SM_WebHelpForm.class));
    }

    /** The screens' "send feedback" action: a feedback mail to the address set at start. */
    public static void openInboxDelete(Activity activity) {
        sendEmail(VnoteManager.getActiveName(), true, activity);
    }

    /** The name of the ad provider that makes the screens' ads, reported with each ad event. */
    public static String getAdTarget() {
        return AdTracker.adProvider != null ? AdTracker.adProvider.getClass().getSimpleName() : null;
    }

    /** True when a home-screen widget of the app is placed; the tips then include the widget tip. */
    public static boolean hasContactWidget(Context context) {
        int[] ids = android.appwidget.AppWidgetManager.getInstance(context).getAppWidgetIds(
            new android.content.ComponentName(context, CM_VnoteHomeScreenWidget.class));
        return ids != null && ids.length > 0;
    }

    /** Whether a note opened by scrolling, search or the list starts playing; no setting turns it on. */
    public static boolean isAutoPlayEnabled() {
        return false;
    }

    /**
     * Registers a temporary audio copy with the media store, with its duration, before it is shared,
     * and returns the entry's uri to share. The store names the entry's file itself (Android 10 and
     * later refuse _data), so the copy is written through the entry; if that fails the copy's own
     * uri is shared.
     */
    public static Uri setMediaDuration(Uri uri, int durationMs) {
        ContentResolver resolver = VnoteManager.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, uri.getLastPathSegment());
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "audio/amr");
        values.put(android.provider.MediaStore.Audio.AudioColumns.DURATION, Integer.valueOf(durationMs));
        Uri media = resolver.insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new java.io.FileInputStream(uri.getPath());
                java.io.OutputStream out = resolver.openOutputStream(media)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return media;
        } catch (IOException e) {
            DebugLog.logError(6, "media store copy of " + uri + " failed: " + e);
            return uri;
        }
    }

    /** Keeps the dialog from which an ad opt-in or subscription started; -1 clears it. */
    public static void saveAdoptinSource(Context context, int source) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("preference_adoptin_source", source).commit();
    }

    public static int getAdoptinSourceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("preference_adoptin_source", -1);
    }

    /** Adds the saved opt-in source to a billing page address. */
    public static String appendSource(Context context, String url) {
        int source = getAdoptinSourceId(context);
        if (source == -1) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "source=" + source;
    }

    /** A plan message is Spanish when its best-confidence item carries a Spanish language code. */
    public static boolean isSpanishPlan(ParsedResponse response) {
        ResponseBody firstItem = response != null && response.items != null ? ResponseParser.getFirstItem(response) : null;
        ConfidenceItem item = firstItem != null ? ResponseParser.findHighestConfidence(firstItem.sections) : null;
        return item != null && item.label != null && item.label.toLowerCase().startsWith("es");
    }

    /** The comment of a plan message, which may hold HTML, or null. */
    public static String getPlanSubtitle(ParsedResponse response) {
        ResponseBody firstItem = response != null && response.items != null ? ResponseParser.getFirstItem(response) : null;
        return firstItem != null ? firstItem.description : null;
    }

    /** Moving to an SD card needs a card apart from the built-in storage. */
    public static boolean isSdCardSupported() {
        return !Environment.isExternalStorageEmulated();
    }

    /** Packs the auto-forward settings: 0 off, 1 text, 2 audio, 3 both. */
    public static int buildArchiveMode(boolean autoForward, boolean audio, boolean text) {
        if (!autoForward) {
            return 0;
        }
        return (audio ? 2 : 0) | (text ? 1 : 0);
    }

    /**
     * Shows the subscription error that the server sent while no screen could show it (dialog 211),
     * through the queue when one is given.
     */
    public static void showPendingDialog(DialogQueueManager dialogQueue, Activity activity) {
        if (!VnoteManager.shouldShowVttSubError()) {
            return;
        }
        VnoteManager.clearVttSubError();
        if (dialogQueue != null) {
            dialogQueue.showDialogWithPriority(211, DialogQueueManager.highPriority);
        } else {
            activity.showDialog(211);
        }
    }

    /** Offers the welcome tips once, on the first start of a build with them. */
    public static void checkStartupAlerts(Activity activity, DialogQueueManager dialogQueue) {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!BuildConfig.welcomeEnabled || !prefs.getBoolean("preference_show_welcome_tips", true)) {
            return;
        }
        prefs.edit().putBoolean("preference_show_welcome_tips", false).commit();
        int id = shouldShowTipsIntro() ? 201 : 200;
        if (dialogQueue != null) {
            dialogQueue.showDialog(id);
        } else {
            activity.showDialog(id);
        }
    }

    /** The basic mailbox and compose tips (203); a voicemail build shows its own (207). */
    public static boolean shouldShowTipsIntro() {
        return !BuildConfig.vvmBuild;
    }

    /** A privacy opt-in deferred for want of an account opens on the next launch. */
    public static void setPrivacyOptInPending(Context context, boolean pending) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preference_privacy_optin_pending", pending).commit();
    }

    public static boolean isPrivacyWebpageEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_privacy_optin_pending", false);
    }

    /** Opens the privacy opt-in page; the inbox reads its result as request 16. */
    public static void openPrivacyWeb(Activity activity, String url) {
        Intent intent = new Intent(activity, SM_PrivacyWebForm.class);
        intent.putExtra("url", url);
        intent.putExtra("from_activity", activity.getClass().getSimpleName());
        activity.startActivityForResult(intent, 16);
    }

    /** Opens the alternative billing page. */
    public static void openAltBillingWeb(Activity activity, String url) {
        Intent intent = new Intent(activity, SM_VttAltBillingWebForm.class);
        intent.putExtra("url", url);
        intent.putExtra("from_activity", activity.getClass().getSimpleName());
        activity.startActivity(intent);
    }

    /**
     * After the ad opt-in page or the unsubscribe notice is left with Back, the inbox offers the
     * ad-related subscription incentive (dialog 250).
     */
    public static void showAdOptin(Activity activity, Object toaster) {
        Activity inbox = activity instanceof CM_VnoteInbox ? activity : CM_VnoteInbox.getInstance();
        if (inbox != null && !inbox.isFinishing()) {
            inbox.showDialog(250);
        }
    }

    /** Keeps the ad permission of the last privacy response; the privacy page falls back to it. */
    public static void saveAdPermission(String permission) {
        com.lanrerex.integration.config.ConfigStore.getInstance().setString(14355, 0, permission);
    }

    /** Marks a note read, recording how it came to be read. */
    public static void markRead(Context context, int recId, int dirId, ReadState how) {
        DebugLog.logDebug(6, "markRead " + recId + " " + how);
        setReadWithId(context, recId, dirId);
    }

    /** The first non-empty speech recognition result, or null. */
    public static String getBestResult(ArrayList<String> results) {
        if (results != null) {
            for (String result : results) {
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        }
        return null;
    }

    /** Opens the e-mail composer with the spoken text (request 13, "talk to create email message"). */
    public static void handleSpeechCommand(Activity activity, String body) {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", body);
            intent.setType("message/rfc822");
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_compose)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.noemail_intent), Toast.LENGTH_SHORT).show();
        }
    }

    /** Forwards a note to an e-mail address as the forward form does: a draft naming it, sent. */
    public static void forwardVnote(int vnoteId, int dirId, String guid, String email) {
        Context ctx = VnoteManager.getAppContext();
        if (TextUtils.isEmpty(email) || !hasLineSpace()) {
            return;
        }
        String from = PreferenceManager.getDefaultSharedPreferences(ctx).getString("preference_from_name", null);
        IntRef rc = new IntRef((byte) 0);
        int draftId = createVnote(ctx, from, email, email, "", "", rc);
        if (draftId == 0) {
            return;
        }
        if (dirId == 5) {
            saveVnoteFiles(vnoteId, draftId, rc);
        }
        ContentValues vals = new ContentValues();
        vals.put("forward_to_guid", guid);
        updateVnote(ctx, draftId, vals);
        sendDraft(ctx, draftId);
    }

    /** Deletes in this directory skip the deleted folder (as deleteVnotes decides). */
    public static boolean deletesPermanently(int dirId) {
        return VnoteManager.getInstance().getDeleteMode() == 2 || dirId == 0;
    }

    /** No move between folders is running. */
    public static boolean isSaveIdle() {
        return VnoteManager.getInstance().eventDispatcher.busy == 0;
    }

    /** Inline playback is open to an active subscription (trial or value plan). */
    public static boolean isActivationNeeded() {
        return DeviceCapabilities.isSubscriptionActive();
    }
}
