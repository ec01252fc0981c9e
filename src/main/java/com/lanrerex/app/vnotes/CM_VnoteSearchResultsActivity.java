package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.integration.app.CM_VnotesContentProvider;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.InputValidator;
import com.lanrerex.util.StringUtil;

import java.util.Collection;
import java.util.Vector;

/**
 * Activity class for showing search results in the vnotes application
 *
 */
public class CM_VnoteSearchResultsActivity extends CM_VnoteLazyLoadForm implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, Refreshable, MessageFilter {

    private ListItemHolder selectedHolder;
    private ListView listView;
    private String carbonCopyAddress = "";
    private String searchQuery = "";
    int selectedItemId = 0;
    private BluetoothPopup messageBanner = null;
    String phoneNumber = "";
    SearchView searchView = null;

    /**
     * Create a cursor of the data for the query <code>query</code>.
     */
    public static Cursor searchInbox(ContentResolver resolver, String query) {
        // Returns null when the query is null or empty, so callers must handle a null cursor.
        String where;
        Cursor cursor = null;
        StringBuilder selection = new StringBuilder();
        Logger.logInfo(6, "searchInbox searching for: " + query);
        // Every text comparison below runs against LOWER(column) with a lowercased query, so
        // matching ignores case.
        if (!TextUtils.isEmpty(query)) {

            String lowerQuery = query.toLowerCase(); // the search query
            // "+1-555-0100" becomes "15550100", so a number typed with dashes or a plus still
            // reaches the phone-number branch below.
            String removed = StringUtil.removeChars(lowerQuery, "-+"); // the search
                                                                       // with chars
                                                                       // removed
                                                                       // maybe
                                                                       // useful for
                                                                       // phone
                                                                       // matching
            // quotes doubled so the query stays inside its SQL string literal
            String sqlQuery = lowerQuery.replace("'", "''");

            VnoteManager.getInstance();
            // The index is reloaded before getContactVnoteMap() is read below, so contact-name
            // matching sees current data.
            VnoteUtils.reloadContactMap(VnoteManager.getAppContext());

            // if this is all digits then search for a phone number similarity

            if (TextUtils.isDigitsOnly(lowerQuery)) {
                // Directory 1 matches on recipient numbers. Every other directory matches on the
                // sender number.
                if (VnoteManager.getInstance().getMailboxType() == 1) {
                    // (recipient_mdns LIKE '%searchquery%')
                    selection.append("(recipient_mdns LIKE '%"
                            + lowerQuery + "%')");
                } else {
                    // (sender_mdn LIKE '%searchquery%')
                    selection.append("(sender_mdn LIKE '%"
                            + lowerQuery + "%')");
                }

                selection.append(" OR ");
            } else if (TextUtils.isDigitsOnly(removed)) {

                // The digit-only tests guarantee no quote can appear here, so these values are
                // inserted without the doubling used for sqlQuery.
                if (VnoteManager.getInstance().getMailboxType() == 1) {
                    // (recipient_mdns LIKE '%removedquery%')
                    selection.append("(recipient_mdns LIKE '%"
                            + removed + "%')");
                } else {
                    // (sender_mdn LIKE '%removedquery%')
                    selection.append("(sender_mdn LIKE '%"
                            + removed + "%')");
                }

                selection.append(" OR ");
            } else if (InputValidator.isValidEmail(lowerQuery)) {

                // An email can contain an apostrophe, so this branch uses the quote-doubled
                // sqlQuery.
                if (VnoteManager.getInstance().getMailboxType() == 1) {
                    // (LOWER(recipient_emails) LIKE '%searchquery%')
                    selection.append("(LOWER(recipient_emails) LIKE '%" + sqlQuery + "%')");
                } else {
                    // (LOWER(sender_email) LIKE '%searchquery%')
                    selection.append("(LOWER(sender_email) LIKE '%"
                            + sqlQuery + "%')");
                }

                selection.append(" OR ");
            }

            // (_id IN (contactidcollection)) OR ... for every matching contact
            for (MessageGroup group : (Collection<MessageGroup>) VnoteManager.getContactVnoteMap().values()) {
                // Substring match on the lowercased contact name, so "an" selects both "Dana" and
                // "Andrew". Each matching group adds its own IN clause.
                if (group.getKey().toLowerCase().contains(lowerQuery.toLowerCase())) {
                    // getIds() goes straight into the SQL, so it must already be a comma-separated
                    // id list.
                    selection.append("(_id IN ("
                            + group.getIds() + ") )");

                    selection.append(" OR ");
                }
            }


            // Appended unconditionally, so the selection is never empty and no " OR " is left
            // dangling at the end.
            selection.append("(LOWER(txt_summary) LIKE '%"
                    + sqlQuery + "%')");

            selection.append(" OR ");

            selection.append("(LOWER(sender_name) LIKE '%"
                    + sqlQuery + "%')");

            // The line filter is ANDed with the whole OR group. Without the parentheses, "A AND x
            // OR y" would let y match rows outside the line filter.
            String lineSelection = VnoteManager.getInstance().getMailboxFilter();
            if (lineSelection != null) {
                // lineSelection AND (search selection)
                where = lineSelection + " AND (" + selection.toString() + ")";

            } else {
                where = selection.toString();
            }

            String sortOrder = getSortOrder(VnoteManager.getInstance().getSortOrder());

            Uri uri = VnotesUris.VNOTES_MIME_JOIN_URI;
            // Directory 5 reads from the external join URI. All others use the regular join.
            if (VnoteManager.getInstance().getMailboxType() == 5) {
                uri = VnotesUris.VNOTES_MIME_JOIN_EXTERNAL_URI;
            }
            // Values are inlined into the where clause, so no selection arguments are passed.
            cursor = resolver.query(uri,
                    VNOTE_PROJECTION, where, null, sortOrder);
            if (cursor != null) {
                Logger.logInfo(6, "searchInbox found " + cursor.getCount() + " matches.");
            }
        }
        return cursor;
    }

    /**
     * ACTION_SEARCH only stores the query; onResume runs the search through onRequestFinished.
     * ACTION_VIEW plays the note named by the last path segment and closes this screen.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_SEARCH)) {
                searchQuery = intent.getStringExtra(SearchManager.QUERY);
            } else if (action.equals(Intent.ACTION_VIEW)) {
                // Stays -1 when there is no data URI or its last segment is not an integer.
                int vnoteId = -1;
                if (intent.getData() != null) {
                    try {
                        vnoteId = Integer.valueOf(intent.getData()
                                .getLastPathSegment());
                    } catch (Exception e) {
                    }
                }
                // mDirId is set in onCreate before handleIntent is called there.
                int directoryId = mDirId;
                VnoteUtils.isPlaybackDisabled();
                VnoteUtils.startPlaybackForm(vnoteId, directoryId, false, this);
                finish();
            }
        }
    }

    /**
     * Rebuilds the action bar search field on ICE_CREAM_SANDWICH and later. It runs on creation
     * and after every configuration change, and refills the field from searchQuery.
     */
    private void onAdLoaded() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((TextView) findViewById(R.id.record_header)).setVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.custom_search_action);
            actionBar.getCustomView().findViewById(R.id.up_button)
                    .setOnClickListener(new SearchResultsCloseClickListener(this));
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) findViewById(R.id.searchView);
            // Passing false restores the text without submitting a new search.
            searchView.setQuery(this.searchQuery, false);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);
            searchView.setIconified(false);
            // The field is shown expanded but left without focus.
            searchView.clearFocus();
            searchView.setOnCloseListener(new SearchViewCloseListener(this));
        } else {
            ((LinearLayout) findViewById(R.id.resultsSection)).setVisibility(View.GONE);
        }

    }

    /**
     * Shows the result count for the adapter's current cursor. A missing cursor counts as no
     * results.
     */
    private void onAdFailed() {

        Cursor results = null;

        if (mAdapter != null) {
            results = ((CursorListAdapter) mAdapter).getCursor();
        }

        LinearLayout resultsSection = (LinearLayout) findViewById(R.id.resultsSection);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // On newer releases the count section is hidden for a null cursor and for zero rows
            // alike.
            if (results == null || results.getCount() == 0) {
                resultsSection.setVisibility(View.GONE);
            } else {
                resultsSection.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textResults)).setText(results.getCount() + "");
            }

        } else {
            resultsSection.setVisibility(View.GONE);
            // On older releases the no-matches text is used only for a null cursor. An empty
            // cursor shows the matches text with a count of 0.
            if (results != null) {
                setTitle(String.format(getString(R.string.matches_found), results.getCount(),
                        searchQuery));
                ((TextView) findViewById(R.id.record_header))
                        .setText(String.format(getString(R.string.matches_found), results.getCount(),
                                searchQuery));
            } else {
                setTitle(String.format(getString(R.string.no_matches_found),
                        searchQuery));
                ((TextView) findViewById(R.id.record_header))
                        .setText(String.format(getString(R.string.no_matches_found),
                                searchQuery));
            }

        }
    }

    /**
     * Called after a single delete. In directory 3, unless delete mode is 2, the banner says one
     * message was moved to the deleted folder and can be restored.
     */
    final void refreshVisibleItems() {
        int deleteMode = VnoteManager.getInstance().getDeleteMode();
        if (mDirId == 3 && deleteMode != 2) {
            String message = VnoteManager.formatQuantityCount(getApplicationContext(),
                    R.plurals.toast_message_canbe_restored_to_inbox, 1);

            messageBanner.setContent(getString(R.string.toast_title_moved_to_deleted_folder),
                    message);
            messageBanner.showAtDefault();
        }
    }

    @Override
    public final boolean accept(int type, long data1, long data2, Object errorDescription) {
        // Event 101 requeries only when data1 names this directory, and only then returns true.
        // Event 118 falls through to 117, so it requeries twice. Every other case returns false.
        switch (type) {
        case 101:
            if (data1 == mDirId) {
                onRequestFinished();
                return true;
            }
            break;
        case 118:
            onRequestFinished();
            // falls through
        case 117:
            onRequestFinished();
            break;
        default:
            break;
        }

        return false;
    }

    /**
     * Requery the same search result
     */
    @Override
    protected final void onRequestFinished() {
        // Only search when there is a query
        String currentQuery = this.searchQuery;
        // With an empty query nothing is requeried and the list keeps its current cursor.
        if (!TextUtils.isEmpty(currentQuery)) {
            // Query the vnotes again using the current query
            mCursor = searchInbox(getContentResolver(),  currentQuery);
            if (mCursor != null) {
                // Registering the notification URI lets the cursor be notified of provider
                // changes.
                mCursor.setNotificationUri(getContentResolver(),
                        CM_VnotesContentProvider.VNOTES_URI);
            }
                
            // Requery with new query in mind and see how many we have now
            ((CursorListAdapter) mAdapter).changeCursor(mCursor);
            
            // Update the result count display
            onAdFailed();
        }
    }

    @Override
    public final void refresh() {
        onAdFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 14 returns a picked contact. It is opened for editing with the number stored by
        // context menu item 6.
        if ((requestCode == 14) && (resultCode == RESULT_OK)) {

            Uri contact = data.getData();
            Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
            intent.setData(contact);
            intent.putExtra("phone", phoneNumber);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only dismisses a showing banner. The next one finishes.
        if (messageBanner.isVisible()) {
            messageBanner.cancel();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == speakerButton) {
            resumePlayback();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (messageBanner.isVisible()) {
            messageBanner.cancel();
        }
        if (searchView != null) {
            // The typed text is saved before onAdLoaded rebuilds the custom action bar view and
            // refills the field from searchQuery.
            this.searchQuery = searchView.getQuery().toString();
        }
        onAdLoaded();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The base class gets the first chance at the item. This class handles only the ids its
        // context menu adds.
        if (super.onContextItemSelected(item)) {
            return true;
        } else {
            // Parse the data from the menuInfo into the bean
            AdapterView.AdapterContextMenuInfo menuInfo;
            try {
                menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            } catch (ClassCastException e) {
                Logger.logError(6, "bad menuInfo");
                return false;
            }

            int position = menuInfo.position;

            switch (item.getItemId()) {
            case 6:
                // Kept in a field so onActivityResult can put it in the contact editor after the
                // picker returns.
                phoneNumber = VnoteUtils.getSenderAddress((Cursor) mAdapter.getItem(position));
                showDialog(7);
                return true;

            case 3:

            case 8: {
                // Play (3) always auto-plays. Read (8) auto-plays only when
                // VnoteUtils.isPlaybackDisabled() is true.
                boolean autoPlay = (item.getItemId() == 3);
                if (position == -1) {// ListView is empty.
                    return true;
                }
                int vnoteId = (int) mAdapter.getItemId(position);
                if (!autoPlay) {
                    autoPlay = VnoteUtils.isPlaybackDisabled();
                }
                VnoteUtils.startPlaybackForm(vnoteId, mDirId, autoPlay, this);
            }
                return true;

            case 4: {
                final Cursor cursor = (Cursor) mAdapter.getItem(position);
                String senderAddress = VnoteUtils.getSenderAddress(cursor);
                VnoteUtils.launchVoiceCall(senderAddress, this);
            }
                return true;

            case 10: {
                carbonCopyAddress = VnoteManager.getArchiveEmail();
                // Without an archive address, dialog 4 offers to configure one. Otherwise only a
                // confirmation toast is shown.
                if (TextUtils.isEmpty(carbonCopyAddress)) {
                    showDialog(4);
                } else {
                    String s = getString(R.string.carbon_copy_sent_confirm) + " "
                            + carbonCopyAddress;
                    Toast.makeText(this.getApplicationContext(), s, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case 9: {
                // Outside directory 3, or with delete mode 2, deletion waits for confirmation in
                // dialog 3. Otherwise the note is deleted at once, unless directory 6 already
                // holds 150 or more notes, which shows dialog 5 instead.
                if (position != -1) {
                    long id = mAdapter.getItemId(position);
                    stopPlayback();
                    // Kept in a field because the confirmation dialog acts after this method
                    // returns.
                    selectedItemId = (int) id;
                    int deleteMode = VnoteManager.getInstance().getDeleteMode();
                    if (mDirId != 3) {
                        showDialog(3);
                    } else if (deleteMode == 2) {
                        showDialog(3);
                    } else {
                        if (VnoteUtils.countVnotesInDir(getApplicationContext(),
                                6) >= 150) {
                            showDialog(5);
                        } else {
                            VnoteUtils.deleteVnoteForDir(getApplicationContext(), selectedItemId,
                                    mDirId);
                            refreshVisibleItems();
                            onRequestFinished();
                        }
                    }
                }
                return true;
            }

            case 7: {
                final Cursor cursor = (Cursor) mAdapter.getItem(position);
                String email = VnoteUtils.getSenderAddress(cursor);

                VnoteUtils.sendEmail(email, false, this);
            }
                return true;
            }
        }

        return false;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Redraws the rows once the context menu is gone.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The theme is applied before super.onCreate and before any view is inflated.
        VnoteUtils.applyTheme(this);
        super.onCreate(icicle);

        setContentView(R.layout.vnotes_search_results_form);

        // Get handles to some commonly used members
        messageBanner = VnoteManager.getVttSettings();
        // The directory is fixed when the screen is created. The adapter, searches and every
        // action use it.
        mDirId = VnoteManager.getInstance().getMailboxType();
        mAdapter = new CursorListAdapter(this, mDirId);
        ((CursorListAdapter) mAdapter).setContentChangeListener(this);

        listView = getListView();
        listView.setFocusable(true);
        listView.setOnItemSelectedListener(this);
        listView.setSelection(0);
        listView.setOnScrollListener(this);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnCreateContextMenuListener(this);

        // Set onclick listeners for all buttons
        speakerButton = (ImageButton) findViewById(R.id.speakerBtn);
        speakerButton.setOnClickListener(this);

        // Set the content adapter
        setListAdapter(mAdapter);

        // Handle the intent if appropriate
        handleIntent(getIntent());

        // Set up the search action bar
        onAdLoaded();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        boolean existingContact = false;
        boolean canCall = false;
        boolean canEmail = false;
        boolean isExpiry = false;
        boolean alreadyRead = false;
        boolean isUnknownSender = false;
        boolean isUndelivered = false;

        String senderAddress = null;

        try {
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            int vnoteId = (int) mAdapter.getItemId(position);
            final Cursor cursor = (Cursor) mAdapter.getItem(position);
            String number = VnoteUtils.getSenderDisplay(cursor);
            senderAddress = VnoteUtils.getSenderAddress(cursor);
            if (InputValidator.isValidEmail(senderAddress)) {
                canEmail = true;
                if (VnoteUtils.isExpiryNoticeAddress(senderAddress)) {
                    isExpiry = true;
                }
            }

            if (PhoneNumberUtils.isGlobalPhoneNumber(senderAddress)) {
                canCall = true;
            }

            if (VnoteUtils.lookupContact(senderAddress, null) != null) {
                existingContact = true;
            }

            if (senderAddress != null) {
                String unknownPrefix = VnoteManager.getInstance().getSendFailAddr();
                // An "unknown@" sender is reported as unknown. A sender starting with the
                // send-fail address is reported as undelivered.
                if (senderAddress.startsWith("unknown@")) {
                    isUnknownSender = true;
                } else if (senderAddress.startsWith(unknownPrefix)) {
                    isUndelivered = true;
                }
            }

            Vector types = VnoteUtils.getFileTypes(this, vnoteId, mDirId);
            // A note whose only file type is 1 gets a Read entry instead of Play.
            if ((types != null) && (types.size() == 1)
                    && ((((Integer) types.get(0)).compareTo(Integer.valueOf(1)) == 0))) {
                alreadyRead = true;
            }

            if (canCall) {
                // "+15551234567" is shortened to "5551234567" before formatting for display in the
                // call entry.
                if (senderAddress.startsWith("+1")) {
                    senderAddress = senderAddress.substring(2);
                }
                senderAddress = VnoteUtils.formatPhoneNumber(senderAddress);
            }
            if (isUnknownSender) {
                menu.setHeaderTitle(R.string.unknown_sender);
            } else if (isUndelivered) {
                menu.setHeaderTitle(R.string.messageNotDelivered);
            } else {
                menu.setHeaderTitle(number);
            }
        } catch (ClassCastException e) {
            // All flags are still false here, so the menu falls back to Play and Delete only.
            Logger.logError(6, "bad menuInfo" + e);
        }

        // Add an entry for "PLAY" or "READ TEXT" if it's an audio or txt vnote
        int order = 0;
        if (alreadyRead) {
            menu.add(0, 8, order++, R.string.menu_read);

        } else {
            menu.add(0, 3, order++, R.string.menu_play);
        }

        // Email takes precedence over Call. At most one of the two is added.
        if (canEmail && !isExpiry && !isUnknownSender && !isUndelivered) {
            menu.add(
                    0,
                    7,
                    order++,
                    String.format(getString(R.string.menu_send_email), senderAddress));
        } else if (canCall && !isUnknownSender) {
            menu.add(0, 4, order++, new String(getString(R.string.menu_call)
                    + " " + senderAddress));
        }

        menu.add(0, 9, order++, R.string.menu_delete_this_msg);

        // Save to contacts is offered only for an address not already in contacts that could be
        // emailed or called.
        if (!existingContact && !isUnknownSender && !isUndelivered) {
            if (canEmail && !isExpiry || canCall) {
                menu.add(0, 6, order++,
                        R.string.menu_save_contact);
            }
        }
    }

    /**
     * Ids 3 to 7 are built here. Any other id goes to VnoteDialogManager.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        Dialog dialog;


        switch (id) {
        case 3:
            int titleId = R.string.dialog_title_permanently_delete_message;
            String buttonText = getString(R.string.dialog_button_permanently_delete_message);
            String msg;
            if (mDirId == 5) {
                msg = VnoteManager.getQuantityString(this,
                        R.plurals.permanently_delete_message_from_saved, 1);
            } else if (mDirId == 6) {
                msg = VnoteManager.getQuantityString(this,
                        R.plurals.permanently_delete_message_from_deleted_folder, 1);
            } else if (mDirId == 1) {
                msg = VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_outbox,
                        1);
                buttonText = getString(R.string.dialog_button_delete);
                titleId = R.string.dialog_title_delete;
            } else {
                // For the remaining directories, the message also mentions the deleted folder when
                // directory 6 is not empty.
                if (VnoteUtils.countVnotesInDir(getApplicationContext(),
                        6) > 0) {
                    msg = VnoteManager.getQuantityString(this,
                            R.plurals.dialog_delete_permanently_empty_trash_message, 1);
                } else {
                    msg = VnoteManager.getQuantityString(this,
                            R.plurals.dialog_delete_permanantly_message, 1);
                }

            }
            builder = new AlertDialog.Builder(this).setTitle(titleId).setMessage(msg)
                    .setPositiveButton(buttonText, new SearchResultsSaveListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel,null);
            dialog = builder.create();
            dialog.setOnKeyListener(new SearchResultsBackKeyListener(this));
            return dialog;

        case 4:
            builder = new AlertDialog.Builder(this).setTitle(getString(R.string.carbon_copy))
                    .setMessage(R.string.dialog_message_configure_carboncopy)
                    .setPositiveButton(R.string.dialog_button_configure_now, new SearchResultsShareListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel, null);
            return builder.create();

        case 5:
            builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_deleted_folder_full)
                    .setMessage(
                            VnoteManager.getQuantityString(this,
                                    R.plurals.dialog_message_delete_box_full_to_delete, 1))
                    .setPositiveButton(R.string.dialog_button_empty_deleted,
                            new SearchResultsShowDialogListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel, null);
            return builder.create();

        case 1:
            builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_delete)
                    .setMessage(R.string.dialog_message_delete_locked_message)
                    .setPositiveButton(R.string.dialog_button_ok, new SearchResultsUpdateListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel, null);
            return builder.create();

        case 2:
            builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_delete)

                    .setMessage(R.string.dialog_message_delete_unread_message)
                    .setPositiveButton(R.string.dialog_button_ok, new SearchResultsRefreshListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel, null);
            return builder.create();

        case 6:
            builder = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_empty_deleted_folder)
                    .setMessage(R.string.dialog_message_empty_deleted_folder)
                    .setPositiveButton(R.string.dialog_button_empty_deleted_folder, new SearchResultsDeleteAllListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel, null);
            return builder.create();

        case 7:
            final String[] items = new String[] { getString(R.string.dialog_item_add_new_contact),
                    getString(R.string.dialog_item_add_to_existing_contact) };
            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_title_add_to_contacts));
            builder.setItems(items, new SearchResultsPickListener(this));
            builder.setNegativeButton(getString(R.string.dialog_button_cancel), new SearchResultsDeleteDialogListener(this));
            dialog = builder.create();
            return dialog;

        default:
            return VnoteDialogManager.getInstance().createDialog(this, id, null);
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu. You
     * should place your menu items in to <var>menu</var>. Returns true for the
     * menu to be displayed; if you return false it will not be shown.
     * 
     * @param menu
     *            The menu being created.
     * @return true to display the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Read before super.onDestroy. The adapter's cursor is closed only when the activity is
        // really finishing.
        boolean isFinishing = isFinishing();
        super.onDestroy();
        VnoteUtils.clearContactVnoteMap();

        if (isFinishing) {
            if (mAdapter != null) {
                Cursor cursor = ((CursorListAdapter) mAdapter).getCursor();
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Callback method to be invoked when an item in this view has been selected
     * . This callback is invoked only when the newly selected position is
     * different from the previously selected position or if there was no
     * selected item.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need to access
     * the data associated with the selected item.
     * 
     * @param parent
     *            The ListView where the selection happened
     * @param view
     *            The view within the ListView that was clicked
     * @param position
     *            The position of the view in the list
     * @param id
     *            The row id of the item that is selected
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {

        // The previously selected row goes back to END, so at most one row scrolls its name.
        if (selectedHolder != null) {
            selectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
            selectedHolder = null;
        }

        ListItemHolder holder = (ListItemHolder) view.getTag();
        // The name scrolls only when the summary is hidden or the name is empty.
        if (holder.summaryText.isShown() && !TextUtils.isEmpty(holder.nameText.getText())) {
            holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        selectedHolder = holder;

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position -1 means no row, so nothing is played.
        if (position != -1) {

            int vnoteId = (int) mAdapter.getItemId(position);
            int directoryId = mDirId;
            VnoteUtils.isPlaybackDisabled();
            VnoteUtils.startPlaybackForm(vnoteId, directoryId, false, this);
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        handleIntent(newIntent);
    }

    /**
     * Callback method to be invoked when the selection disappears from this
     * view. The selection can disappear for instance when touch is activated or
     * when the adapter becomes empty.
     * 
     * @param parent
     *            The ListView that now contains no selected item.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {

        if (selectedHolder != null) {
            selectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
            selectedHolder = null;
        }
    }

    /**
     * Use this method to respond to menu item selections. The id of the
     * selected item is given, which you can use to determine which item to
     * perform an action for.
     * 
     * @param item
     *            The menu item that was selected.
     * @return boolean Always true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_settings:
            case R.id.menu_settings_search:
                VnoteUtils.startSettings((Activity) this);
                break;
            case R.id.action_help:
                VnoteUtils.openWebHelp((Activity) this);
                break;
            case R.id.action_sendFeedback:
                VnoteUtils.openInboxDelete((Activity) this);
                break;
            case R.id.menu_speaker_on:
            case R.id.menu_speaker_off:
                resumePlayback();
                break;
            }
        }
        // Always returns true, whether or not an item was handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration is cleared while paused and restored with id 21 in onResume.
        VnoteManager.getInstance().setActivity(null, 0);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
    }

    /**
     * Prepare the Screen's standard options menu to be displayed. This is
     * called right before the menu is shown, every time it is shown.
     * 
     * @param menu
     *            The options menu as last shown or first initialized by
     *            onCreateOptionsMenu().
     * @return boolean Always true, so the menu is displayed.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While playing, exactly one speaker item remains, chosen by the current speaker state,
        // and search settings is removed. When not playing, both speaker items are removed. Older
        // releases show the menu unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mIsPlaying && mPlayer != null) {
                if (!mPlayer.isEarpieceOn()) {
                    menu.removeItem(R.id.menu_speaker_on);
                } else {
                    menu.removeItem(R.id.menu_speaker_off);
                }
                
                menu.removeItem( R.id.menu_settings_search );
            } else {
                menu.removeItem(R.id.menu_speaker_on);
                menu.removeItem(R.id.menu_speaker_off);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requeries on every resume so the list reflects changes made while this screen was
        // hidden.
        onRequestFinished();
        VnoteManager.getInstance().setActivity(this, 21);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listener registration is paired with the removal in onStop.
        VnoteManager.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VnoteManager.removeListener(this);
    }
}
