/*
 * Runs an inbox read-state change off the main thread. The Message in the first parameter picks
 * the action by arg1 and carries an ArrayList payload in obj. Before any ids change, arg1 is
 * stored in the inbox's pendingAction, and afterwards the inbox adapter is reloaded.
 */
package com.lanrerex.app.vnotes;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Message;

import java.util.ArrayList;

import com.lanrerex.integration.app.ProviderUris;

final class InboxActionTask extends AsyncTask {
    final CM_VnoteInbox inbox;

    InboxActionTask(CM_VnoteInbox inbox) {
        // The byte argument is ignored and only selects the private constructor.
        this(inbox, (byte) 0);
    }

    private InboxActionTask(CM_VnoteInbox inbox, byte marker) {
        super();
        this.inbox = inbox;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Message message = (Message) params[0];
        ArrayList payload = (ArrayList) message.obj;
        switch (message.arg1) {
            case 1:
                {
                    inbox.pendingAction = message.arg1;
                    // Element 0 of the payload is the list of Integer ids to change, and toArray
                    // sizes the array to fit it exactly.
                    ArrayList list = (ArrayList) payload.get(0);
                    Integer[] integers = (Integer[]) list.toArray(new Integer[list.size()]);
                    VnoteUtils.markVnotesRead(inbox.getApplicationContext(), integers);
                    inbox.reloadInboxAdapter();
                    break;
                }
            case 2:
                {
                    inbox.pendingAction = message.arg1;
                    ArrayList list = (ArrayList) payload.get(0);
                    Integer[] integers = (Integer[]) list.toArray(new Integer[list.size()]);
                    ArrayList list1 = (ArrayList) payload.get(1);
                    Integer[] integers1 = (Integer[]) list1.toArray(new Integer[list1.size()]);
                    // The cursor covers this inbox directory's non-deleted vnotes whose file_type
                    // is not 2, in the inbox's current sort order. markVnotesUnread gets it
                    // together with both id arrays, element 0 and element 1.
                    Cursor cursor = inbox.getContentResolver()
                            .query(ProviderUris.VNOTES_MIME_JOIN_URI, CM_VnoteLazyLoadForm.VNOTE_PROJECTION,
                            "dir_id=" + inbox.mDirId + " AND _id=record_id AND file_type!=2 AND is_deleted=0", null,
                            CM_VnoteLazyLoadForm.getSortOrder(inbox.sortOrder));
                    VnoteUtils.markVnotesUnread(inbox.getApplicationContext(), cursor, integers, integers1);
                    inbox.reloadInboxAdapter();
                    break;
                }
            default:
                // Other arg1 values change no ids and reload only if an earlier message left
                // pendingAction at 3. pendingAction must be non-null here, or intValue throws.
                if (inbox.pendingAction.intValue() == 3) {
                    inbox.reloadInboxAdapter();
                }
                break;
        }
        return null;
    }
}
