/*
 * Declares the content URIs of one provider authority, each parsed once when the interface is
 * first used. It also declares aliases that name which of these URIs serve as insert targets and
 * which serve as failure markers.
 */
package com.lanrerex.integration.app;

import android.net.Uri;

public interface ProviderUris {
    /**
     * A name ending in _external pairs with a plain twin where one exists, as changes_external
     * pairs with changes and vnotes_mime_external with vnotes_mime.
     */
    Uri CHANGES_EXTERNAL_URI = Uri.parse("content://com.lanrerex.provider/changes_external");
    Uri CHANGES_URI = Uri.parse("content://com.lanrerex.provider/changes");
    /**
     * PROVIDER_URI and ROOT_URI parse the same string, so Uri.equals treats them as equal.
     */
    Uri PROVIDER_URI = Uri.parse("content://com.lanrerex.provider");
    Uri ROOT_URI = Uri.parse("content://com.lanrerex.provider");
    Uri VNOTES_BULK_UPDATE_URI = Uri.parse("content://com.lanrerex.provider/vnotes_bulk_update");
    Uri VNOTES_DELETE_BULK_LIST_EXTERNAL_URI = Uri.parse("content://com.lanrerex.provider/vnotes_delete_bulk_list_external");
    Uri VNOTES_DELETE_BULK_LIST_URI = Uri.parse("content://com.lanrerex.provider/vnotes_delete_bulk_list");
    Uri VNOTES_DELETE_BULK_QUERY_EXTERNAL_URI = Uri.parse("content://com.lanrerex.provider/vnotes_delete_bulk_query_external");
    Uri VNOTES_DELETE_BULK_QUERY_URI = Uri.parse("content://com.lanrerex.provider/vnotes_delete_bulk_query");
    Uri VNOTES_EMPTY_DIRECTORY_URI = Uri.parse("content://com.lanrerex.provider/vnotes_empty_directory");
    Uri VNOTES_EXTERNAL_URI = Uri.parse("content://com.lanrerex.provider/vnotes_external");
    Uri VNOTES_MIME_EXTERNAL_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime_external");
    Uri VNOTES_MIME_GUID_EXTERNAL_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime_guid_external");
    Uri VNOTES_MIME_GUID_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime_guid");
    Uri VNOTES_MIME_INBOX_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime_inbox");
    Uri VNOTES_MIME_JOIN_EXTERNAL_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime_join_external");
    Uri VNOTES_MIME_JOIN_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime_join");
    Uri VNOTES_MIME_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime");
    Uri VNOTES_NO_DELETE_FOLDER_BULK_LIST_URI = Uri.parse("content://com.lanrerex.provider/vnotes_no_delete_folder_bulk_list");
    Uri VNOTES_NO_DELETE_FOLDER_URI = Uri.parse("content://com.lanrerex.provider/vnotes_no_delete_folder");
    Uri VNOTES_QUERY_RANGE_BY_ID_URI = Uri.parse("content://com.lanrerex.provider/vnotes_query_range_by_id");
    Uri VNOTES_RESTORE_TO_INBOX_URI = Uri.parse("content://com.lanrerex.provider/vnotes_restore_to_inbx");
    /**
     * StorageStateReceiver updates this path with a mounted column set to 1 or 0 as external
     * storage appears and goes away.
     */
    Uri VNOTES_SDCARD_MOUNTED_EXTERNAL_URI = Uri.parse("content://com.lanrerex.provider/vnotes_sdcard_mounted_external");
    Uri VNOTES_URI = Uri.parse("content://com.lanrerex.provider/vnotes");
    /**
     * An insert result equal to this bare authority URI marks a failure. Because it has no path,
     * it can never equal any of the path URIs declared here.
     */
    Uri INSERT_FAILED_URI = PROVIDER_URI;
    /**
     * The names VnoteManager inserts under: a note's header row and its parts, in the main tables,
     * or, for the saved folder, in the tables on external storage. Each insert answers PROVIDER_URI
     * when it fails.
     */
    Uri HEADER_URI = VNOTES_URI;
    Uri PART_URI = VNOTES_MIME_URI;
    Uri SAVED_HEADER_URI = VNOTES_EXTERNAL_URI;
    Uri SAVED_PART_URI = VNOTES_MIME_EXTERNAL_URI;
    Uri FAILED_URI = INSERT_FAILED_URI;
    /**
     * This is taken straight from PROVIDER_URI, yet it equals FAILED_URI, so main and external
     * inserts share one failure marker.
     */
    Uri SAVED_FAILED_URI = PROVIDER_URI;
}
