package com.lanrerex.mms;

import com.lanrerex.integration.ByteArrayHolder;
import com.lanrerex.integration.IntHolder;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.database.CmDatabase;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Notifications are stored as records of three ints, then sender and subject in modified UTF-8.
 * The record at database index 0 is the active one, mirrored in the public fields below.
 */
public abstract class NotificationQueue {
    protected ConfigHost store = ConfigHost.getInstance();
    protected CmDatabase database = CmDatabase.getInstance();

    public int msgType = 0;
    public int msgId = 0;
    public int timestamp = 0;
    public String sender = null;
    public String subject = null;
    /**
     * Serialized form of the active notification, or null if there is none
     */
    protected byte[] activeData = null;

    /**
     * A wrapper for string comparison. Null pointer is allowed and sorts
     * before any string. A shorter string sorts before a longer one;
     * strings of equal length are compared ignoring case.
     *
     * @param a the first string
     * @param b the second string
     * @return 0 if both are equal, a negative value if a sorts first,
     *         a positive value otherwise
     * @see java.lang.String#compareToIgnoreCase(java.lang.String)
     */
    private static int compareNullable(String a, String b) {
        int result = -1;
        if (a == null && b == null) {
            result = 0;
        } else if (a != null) {
            if (b != null) {
                int aLength = a.length();
                int bLength = b.length();
                if (aLength < bLength) {
                    result = -1;
                } else if (aLength > bLength) {
                    result = 1;
                } else {
                    result = a.compareToIgnoreCase(b);
                }
            } else {
                result = 1;
            }
        }
        return result;
    }

    public abstract int getType();

    public abstract short getDbId();

    public abstract void handleHighNotification(String source);

    /**
     * Write a notification into the database. If no notification is
     * currently active, this one also becomes the active notification.
     *
     * @param type               message type
     * @param notificationId     message id
     * @param timestamp          message timestamp
     * @param notificationSender sender of the notification
     * @param title              subject of the notification
     */
    public final void saveNotification(int type, int notificationId, int timestamp, String notificationSender,
        String title) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(out);

        try {
            dout.writeInt(type);
            dout.writeInt(notificationId);
            dout.writeInt(timestamp);
            // writeUTF throws NullPointerException on a null sender or title, and that is not
            // caught here. Each string is limited to 65535 encoded bytes, or an IOException is
            // logged and a truncated record is stored.
            dout.writeUTF(notificationSender);
            dout.writeUTF(title);
            dout.flush();
        } catch (IOException e) {
            DebugLog.logError(33, "CM+MMN Create Del Notice Exception: " + e.toString(), new Object[0]);
        }

        byte[] data = out.toByteArray();
        IntHolder itemId = new IntHolder();
        // The record is stored even if serialization failed part way, so readers may meet short
        // records.
        DebugLog.assertCondition(database.addItem(getDbId(), itemId, data, data.length));

        // do we currently have an active store entry?
        if (activeData != null) {
            // The new record goes behind the active one, which stays at index 0.
            DebugLog.assertCondition(database.getItemCount(getDbId()) > 1);
        } else {
            // this is the only notice in the DB, so it becomes the active one
            DebugLog.assertCondition(database.getItemCount(getDbId()) == 1);
            activeData = data;
            msgType = type;
            msgId = notificationId;
            this.timestamp = timestamp;
            sender = notificationSender;
            subject = title;
        }
    }

    public final boolean containsNotification(String sender) {
        boolean result = true;
        // Do we have higher notification?
        String highSender = store.getString(getType(), 0, null);
        // A sender matching the stored high notification is handed to the subclass and reported as
        // contained, even with an empty queue.
        if (compareNullable(sender, highSender) == 0) {
            DebugLog.logDebug(33, "CM+MMN High Notification " + (highSender != null ? highSender : "null"));
            handleHighNotification(sender);
        } else if (activeData == null) {
            result = false;
        } else if (!this.sender.equalsIgnoreCase(sender)) {
            // Not the active notification; look it up among the queued ones
            result = false;
            int c = database.getItemCount(getDbId());
            // Index 0 is the active record already checked above, so the scan starts at 1 and
            // stops at the first match.
            for (int idx = 1; idx < c && result == false; idx++) {
                // enumerate items in the notice database
                IntHolder id = new IntHolder(0);
                DebugLog.assertCondition(database.indexToId(getDbId(), (short) idx, id));
                short wDbId = (short) id.value;
                byte[] data;
                ByteArrayHolder readData = new ByteArrayHolder((byte) 0);
                DebugLog.assertCondition(database.readItem(getDbId(), wDbId, readData));
                data = readData.data;
                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(data);
                    DataInputStream din = new DataInputStream(in);
                    // Skip type, id and timestamp (three 4-byte ints) to reach the sender.
                    din.readInt();
                    din.readInt();
                    din.readInt();
                    String storedSender = din.readUTF();
                    if (storedSender.equalsIgnoreCase(sender)) {
                        result = true;
                    }
                } catch (IOException e) {
                    DebugLog.logError(33, "CM+MMN Error reading notification from database.", new Object[0]);
                }
            }
        }
        return result;
    }

    /**
     * Clear the local cached storage data
     */
    public final void clearCache() {
        // Only the in-memory marker is dropped. The database row and the cached fields stay, so a
        // later loadOldest reloads index 0.
        activeData = null;
    }

    /**
     * Clear the local cache and remove the data from the database
     */
    public final void deleteActive() {
        DebugLog.assertCondition(activeData != null);
        activeData = null;
        msgType = 0;
        msgId = 0;
        timestamp = 0;
        sender = null;
        subject = null;
        IntHolder id = new IntHolder(0);
        // The active record is always database index 0, so deleting it there keeps the memory copy
        // and the database in step.
        DebugLog.assertCondition(database.indexToId(getDbId(), (short) 0, id));
        short wDbId = (short) id.value;
        DebugLog.logDebug(33, "CM+MMN DeleteActive wDbId " + wDbId);
        DebugLog.assertCondition(database.deleteItemById(getDbId(), wDbId));

        // load the next oldest item
        loadOldest();
    }

    /**
     * Records the active sender as the high notification and removes queued records from the same
     * sender. It requires an active notification, and it leaves the active record itself in place.
     */
    public final void purgeMatching() {
        DebugLog.assertCondition(activeData != null);

        String highNotice = store.getString(getType(), 0, null);
        DebugLog.logDebug(33, "CM+MMN High Notification " + (highNotice != null ? highNotice : "null"));

        // compareNullable compares by length first and then ignores case, so the assertion below
        // holds whenever this branch is taken.
        if (compareNullable(sender, highNotice) == 0) {
            DebugLog.assertCondition(sender.equalsIgnoreCase(highNotice));
        } else {
            store.setString(getType(), 0, sender);

            // delete every queued item matching the active notice
            int c = database.getItemCount(getDbId());
            // The count is read once before deleting. Indices are walked from the end, so removing
            // a row only shifts indices that were already visited.
            for (int idx = c - 1; idx >= 1; idx--) {
                // enumerate items in the notice database
                IntHolder id = new IntHolder(0);
                DebugLog.assertCondition(database.indexToId(getDbId(), (short) idx, id));
                short wDbId = (short) id.value;
                byte[] data;
                ByteArrayHolder readData = new ByteArrayHolder((byte) 0);
                DebugLog.assertCondition(database.readItem(getDbId(), wDbId, readData));
                data = readData.data;
                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(data);
                    DataInputStream din = new DataInputStream(in);
                    din.readInt();
                    din.readInt();
                    din.readInt();
                    String storedSender = din.readUTF();
                    // compareNullable matches senders of equal length ignoring case, for example
                    // "Bob" and "BOB".
                    if (compareNullable(storedSender, sender) == 0) {
                        DebugLog.assertCondition(database.deleteItemById(getDbId(), wDbId));
                    }
                } catch (IOException e) {
                    DebugLog.logError(33, "CM+MMN Error reading notification from database.", new Object[0]);
                }
            }
        }
    }

    /**
     * Do we have an notification still to be process?
     *
     * @return <code>true</code> Active notification exists
     *         <code>false</code> No active notification
     */
    public final boolean hasActive() {
        return activeData != null;
    }

    /**
     * Load the oldest queued notification as the active one
     */
    protected final void loadOldest() {
        // we don't have current data yet...
        DebugLog.assertCondition(activeData == null);
        // On an empty database nothing is loaded, and activeData stays null.
        if (database.getItemCount(getDbId()) != 0) {
            // move the oldest entry to memory data from database
            IntHolder id = new IntHolder(0);
            DebugLog.assertCondition(database.indexToId(getDbId(), (short) 0, id));
            short wDbId = (short) id.value;
            byte[] data;
            ByteArrayHolder readData = new ByteArrayHolder((byte) 0);
            DebugLog.assertCondition(database.readItem(getDbId(), wDbId, readData));
            data = readData.data;
            // activeData is set before parsing, so a corrupt record still counts as active with
            // partly updated fields.
            activeData = data;
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(activeData);
                DataInputStream din = new DataInputStream(in);
                msgType = din.readInt();
                msgId = din.readInt();
                timestamp = din.readInt();
                sender = din.readUTF();
                subject = din.readUTF();
                DebugLog.logDebug(33, "CM+MMN Oldest wDbId" + wDbId + " " + sender);
            } catch (IOException e) {
                DebugLog.logError(33, "CM+MMN Error reading notification from database.", new Object[0]);
            }
        }
    }
}
