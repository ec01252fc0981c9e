package com.lanrerex.integration.app;

import android.net.Uri;

/**
 * Every URI uses the authority com.lanrerex.provider and differs only by path, so a path here
 * must match one the provider recognises.
 */
public interface VnotesUris {
    /**
     * PROVIDER_URI and PROVIDER_BASE_URI parse the same string, and Uri equality compares the
     * string form, so the two compare equal.
     */
    public static final
    Uri PROVIDER_URI = Uri
            .parse("content://com.lanrerex.provider");
    public static final
    Uri VNOTES_URI = Uri
            .parse("content://com.lanrerex.provider/vnotes");

    Uri VNOTES_NO_DELETE_FOLDER_URI = Uri
            .parse("content://com.lanrerex.provider/vnotes_no_delete_folder");
    Uri VNOTES_MIME_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime");
    Uri VNOTES_MIME_INBOX_URI = Uri. parse("content://com.lanrerex.provider/vnotes_mime_inbox");
    Uri VNOTES_MIME_GUID_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime_guid");


    Uri CHANGES_URI = Uri.parse("content://com.lanrerex.provider/changes");

    Uri VNOTES_MIME_JOIN_URI = Uri.parse("content://com.lanrerex.provider/vnotes_mime_join");
    Uri VNOTES_DELETE_BULK_LIST_URI = Uri.parse("content://com.lanrerex.provider/vnotes_delete_bulk_list");
    Uri VNOTES_NO_DELETE_FOLDER_BULK_LIST_URI = Uri.parse("content://com.lanrerex.provider/vnotes_no_delete_folder_bulk_list");

    Uri VNOTES_DELETE_BULK_QUERY_URI = Uri.parse("content://com.lanrerex.provider/vnotes_delete_bulk_query");
    Uri VNOTES_EMPTY_DIRECTORY_URI = Uri.parse("content://com.lanrerex.provider/vnotes_empty_directory");
    Uri VNOTES_RESTORE_TO_INBX_URI = Uri.parse("content://com.lanrerex.provider/vnotes_restore_to_inbx");

    Uri VNOTES_QUERY_RANGE_BY_ID_URI = Uri.parse("content://com.lanrerex.provider/vnotes_query_range_by_id");
    Uri VNOTES_BULK_UPDATE_URI = Uri.parse("content://com.lanrerex.provider/vnotes_bulk_update");

    Uri PROVIDER_BASE_URI = Uri
            .parse("content://com.lanrerex.provider");

    // external Uris
    Uri VNOTES_EXTERNAL_URI = Uri.parse("content://com.lanrerex.provider/vnotes_external");

    /**
     * Each external URI repeats an in-app path with _external appended, except the sdcard_mounted
     * one, which has no in-app counterpart; several in-app paths, such as mime_inbox, bulk_update
     * and query_range_by_id, have no external form.
     */
    Uri VNOTES_MIME_EXTERNAL_URI = Uri.
            parse("content://com.lanrerex.provider/vnotes_mime_external");
    Uri VNOTES_MIME_GUID_EXTERNAL_URI = Uri.
            parse("content://com.lanrerex.provider/vnotes_mime_guid_external");

    Uri CHANGES_EXTERNAL_URI =
            Uri.parse("content://com.lanrerex.provider/changes_external");

    Uri VNOTES_MIME_JOIN_EXTERNAL_URI = Uri.
            parse("content://com.lanrerex.provider/vnotes_mime_join_external");

    Uri VNOTES_DELETE_BULK_LIST_EXTERNAL_URI = Uri.
            parse("content://com.lanrerex.provider/vnotes_delete_bulk_list_external");
    Uri VNOTES_DELETE_BULK_QUERY_EXTERNAL_URI = Uri.
            parse("content://com.lanrerex.provider/vnotes_delete_bulk_query_external");

    Uri VNOTES_SDCARD_MOUNTED_EXTERNAL_URI = Uri.
            parse("content://com.lanrerex.provider/vnotes_sdcard_mounted_external");

}
