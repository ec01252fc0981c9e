/*
 * Shows the outbox list of unsent vNotes (directory 1) and handles actions on each item: play,
 * call, delete and save as contact, plus multi-select delete on newer platform versions. onResume
 * and onRequestFinished rebuild the list. onRequestFinished reloads record ids into the
 * directory-1 cache, then onAdLoaded requeries the joined MIME cursor and hands it to the adapter,
 * and both methods then refresh the "N unsent" title. VnoteManager events reach accept() only
 * between onStart and onStop, and most of them trigger the same refresh. The provisioning record's
 * id, looked up in onResume, is kept out of multi-delete and gets a reduced context menu.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.integration.app.VnotesService;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.InputValidator;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Activity class to display list of unsent vNote records.
 */
public final class CM_VnoteOutbox extends CM_VnoteLazyLoadForm implements View.OnClickListener, View.OnCreateContextMenuListener, MessageFilter {

    // Dialog ids
    private static final int DIALOG_OUTBOX_ID_DONE = 4;
    /**
     * Ids passed to showDialog are built in onCreateDialog and refreshed in onPrepareDialog; any
     * id not handled there goes to VnoteDialogManager.
     */
    static final int DIALOG_DELETE_OUTBOX_ID = 8;
    static final int DIALOG_DONT_DELETE_PROVISION_ID = 9;
    static final int DIALOG_SAVEASCONTACT_ID = 10;
    private static final int DIALOG_MULTIDELETE_PROGRESSDLG = 7;
    
    // Message what ids
    private static final int MSG_MULTI_DELETE_DONE = 6;

    /**
     * Id of the record picked with the context-menu delete item. It is saved in
     * onSaveInstanceState and restored in onRestoreInstanceState, so it outlives activity
     * recreation while confirmation dialog 3 is open.
     */
    int vnoteIdToDelete = 0;
    /**
     * Id of the provisioning record found in onResume, or -1 when there is none. handleMessage
     * leaves this id out of the ids it deletes.
     */
    int provisionMessageId;
    
    // current sort order
    private int mailboxId = 0;
    
    /**
     * Popup for status messages, obtained in onCreate. While it is visible, a back press or a
     * configuration change cancels it instead of doing its usual work.
     */
    private BluetoothPopup actionHelper = null;
    TextView titleView;
    ActionMode actionMode;
    Button actionButton;

    
    /**
     * used for the content menu add contacts option
     */
    String selectedNumber = "";
    
    
    /**
     * Returns the recipients of both comma delimited strings in one Vector.
     * 
     * @param recipientsCommaDelim comma delimited string of recipients.
     * @param recipientsPhonesCommaDelim comma delimited string of recipient phones.
     * @return recipients in Vector
     */
    public static Vector splitRecipients(String recipientsCommaDelim, String recipientsPhonesCommaDelim) {
        // Names come first, then phones, each in input order. StringTokenizer skips empty tokens,
        // so "x,,y" with "5551,5552" gives [x, y, 5551, 5552], and a null or empty input adds
        // nothing. Callers treat element 0 as the primary recipient.
        Vector v = new Vector();
        
        if (recipientsCommaDelim != null && !recipientsCommaDelim.equals("")) {
            StringTokenizer st = new StringTokenizer(recipientsCommaDelim, ",");
            while (st.hasMoreTokens()) {
                v.add(st.nextToken());
            }
        }
        if (recipientsPhonesCommaDelim != null && !recipientsPhonesCommaDelim.equals("")) {
            StringTokenizer st2 = new StringTokenizer(recipientsPhonesCommaDelim, ",");
            while (st2.hasMoreTokens()) {
                v.add(st2.nextToken());
            }
        }
        return v;
    }

    /**
     * Requeries the outbox rows and installs the fresh cursor in the adapter; onRequestFinished
     * and onResume call it. The stored sort choice is read again on each call, so a change made
     * elsewhere takes effect here.
     */
    private void onAdLoaded() {
        VnoteManager vnotes = VnoteManager.getInstance();
        int curMailboxId = vnotes.getSortOrder();
        
        if (curMailboxId != mailboxId) {
            mailboxId = curMailboxId;
        }

        this.loadVnoteList(R.layout.vnotes_inbox_list_item, mailboxId, false);

        // Cache message counts
        VnoteUtils.countVnotesInDir(this, mDirId);
        
        // The previous cursor is closed before it is replaced, so repeated refreshes do not leave
        // open cursors behind.
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                mCursor.close();
            }
            mCursor = null;
        }
        // Keeps rows of this directory whose joined MIME row has record_id equal to the vNote _id,
        // and excludes file type 2 and deleted records.
        String where = "dir_id=" + mDirId + " AND _id=record_id " + "AND file_type!=2 AND is_deleted=0";
        mCursor = getContentResolver().query(VnotesUris.VNOTES_MIME_JOIN_URI, VNOTE_PROJECTION, where,
                null, getSortOrder(mailboxId));
        
        int count = 0;
        // When the query returns null, the adapter keeps its old cursor and the logged count is 0.
        if (mCursor != null) {
            count = mCursor.getCount();
            getAdapter().setCursor(mCursor);
            getAdapter().loadPageSize();
            getAdapter().requestReload();
        }
        
        Logger.logDebug(6, "number of messages" + count);
    }

    // Deletes the checked items after a short delay while a progress dialog is shown
    void startMultiDelete() {
        // Playback stops first. The deletion itself runs in handleMessage once the 1.5 second
        // delay has passed, while the progress dialog from onCreateDialog is on screen.
        this.stopPlayback();
        Message msg = Message.obtain();
        msg.what = MSG_MULTI_DELETE_DONE;
        msg.arg1 = mAdapter.getCount() - 1;
        handler.sendMessageDelayed(msg, 1500L);
        showDialog(DIALOG_MULTIDELETE_PROGRESSDLG);
    }

    /**
     * Walks every adapter position and collects the ids of checked rows, leaving out
     * provisionMessageId, then deletes them from directory 1. It then reports the result in the
     * popup, refreshes the list and closes the contextual action bar. For example, three checked
     * rows, one of them the provisioning record, pass two ids to deleteVnotes. With nothing left
     * to delete, only the progress dialog is removed.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_MULTI_DELETE_DONE:
                SparseBooleanArray keys = this.getListView().getCheckedItemPositions();
                List<Integer> selectedItems = new Vector<Integer>();
                for (int idx = 0; idx < mAdapter.getCount(); idx++) {
                    if (keys.get(idx)) {
                        int vnoteId = (int)mAdapter.getItemId(idx);
                        if (vnoteId != provisionMessageId) {
                            selectedItems.add(new Integer(vnoteId));
                        }
                    }
                }
                if(!selectedItems.isEmpty()){
                	// The count that deleteVnotes returns, not the number of ids passed in, picks
                	// the plural form and fills the message.
                	int count = VnoteUtils.deleteVnotes(getApplicationContext(), 1, selectedItems);
                	removeDialog(DIALOG_MULTIDELETE_PROGRESSDLG);
                	String message = VnoteManager.getQuantityString(getApplicationContext(), R.plurals.dialog_message_delete_done, count);
                	message = String.format(message, count);
                	
                	actionHelper.setContent(getString(R.string.app_name), message);
                	actionHelper.showAtDefault();
                	// The list is refreshed before the action mode closes, so the deleted rows are
                	// already gone when the selection ends.
                	this.onRequestFinished();
                	// Close the Contextual Action Bar after work is done
                	if (this.actionMode != null) {
                        this.actionMode.finish();
                    }
                } else {
                	// No item to delete, remove dialog
                	removeDialog(DIALOG_MULTIDELETE_PROGRESSDLG);
                }
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.lanrerex.vnotes.MessageFilter#accept(int, long, long, java.lang.Object)
     */
    @Override
    public boolean accept(int eventType, long extError, long errorCode, Object data) {
        // Returns true only for event 100 with extError 1 and non-null data, or event 101 with
        // extError 1; both cases refresh the list. Events 117 and 118 refresh the list but still
        // return false, and other events are ignored.
        switch (eventType) {
        case 100:
            if (extError == 1 && data != null) {
                Logger.logInfo(6, "NEW VNOTE: " + errorCode);
                this.onRequestFinished();
                return true;
            }
            break;
        case 101:
            if (extError == 1) {
                this.onRequestFinished();
                return true;
            }
            break;
        case 117:
        case 118:
            this.onRequestFinished();
            break;
        }
        return false;
    }

    /**
     * Reloads the directory-1 cache ids using the current selection and sort, creates the adapter
     * on first use or notifies it otherwise, requeries through onAdLoaded, then sets the title.
     * The title uses the list row count and adds "s" when the adapter holds more than one row, so
     * 3 rows give "3 " plus the unsent title plus "s".
     */
    @Override
    protected void onRequestFinished() {
    	VnoteCache cache = VnoteManager.getVnoteCache(1);
    	Cursor idCursor = getContentResolver().query(VnotesUris.VNOTES_URI, ID_PROJECTION, this.buildSelection(), null, getSortOrder(mailboxId));
    	// If the id query returns null, the cache and adapter are left as they are, but onAdLoaded
    	// and the title update still run.
    	if(idCursor != null){
    		cache.loadIds(idCursor);
    		idCursor.close();
    		
            if(mAdapter == null){
            	mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item, cache, 1, false);
            	setListAdapter(mAdapter);
            }else{
            	mAdapter.notifyDataSetChanged();
            }
    	}
    	
    	onAdLoaded();
    	
    	String title = getListView().getCount() + " " + getResources().getString(R.string.unsent_title) +
    			(mAdapter.getCount() > 1 ? "s" : "");
    	
    	// On these versions the title is shown in the custom action bar view.
    	// invalidateOptionsMenu makes onPrepareOptionsMenu hide or restore items for the new
    	// count.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		// Update the action bar title with the TextView
    		TextView title_txtView = (TextView)this.getActionBar().getCustomView().findViewById(R.id.customActionTitle);
    		title_txtView.setText(title);
    		// Force the android to execute onCreateOptionMenu
    		invalidateOptionsMenu();
    		
        } else {
        	((TextView)findViewById(R.id.outboxTitle)).setText(title);
        }
    	
    	// Close the outbox when it has no message left
    	if (mAdapter.getCount() <= 0) {
    		this.finish();
    	}
    }
    
    // Does not start a search on an empty list
    @Override
    public boolean onSearchRequested() {
        // A null adapter is not treated as empty, so a search can start before the adapter exists.
        boolean bRet = false;
        boolean isCursorEmpty = false;
        if (mAdapter != null && mAdapter.getCount() <= 0) {
        	isCursorEmpty = true;
        }
        if (!isCursorEmpty) {
            VnoteManager vnotes = VnoteManager.getInstance();
            // VnoteManager is set to mailbox 1 before the framework search starts.
            vnotes.setMailbox(1);
            bRet = super.onSearchRequested();
        }
        return bRet;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9 returning result code 2 shows dialog 5, the playback-prepare error alert built
        // in onCreateDialog.
        if (requestCode == 9)
        {
            if (resultCode == 2) {
                this.showDialog(5);
            }
        } else if (requestCode == 14)// Activity returned from "Add to contacts"
        {
            // Opens the returned contact URI for editing and passes the number chosen through
            // context item 5 as the "phone" extra.
            if (resultCode == RESULT_OK) {
            	Uri result = data.getData();
            	Intent intent = new Intent(Intent.ACTION_EDIT);
            	intent.setData(result);
            	intent.putExtra("phone", this.selectedNumber);
            	startActivity(intent);
            }            
        }
        
    }

    /**
     * The fade transition is set first. While the popup is showing, back only cancels it and the
     * activity stays open.
     */
    @Override
    public void onBackPressed() {
        //make fade-in/out transitions
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        
        if (actionHelper.isVisible()) {
            actionHelper.cancel();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the speaker button is handled here; tapping it resumes playback.
        if (v == speakerButton) {
            this.resumePlayback();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // The popup is cancelled on rotation, and the speaker controller, if there is one,
        // receives the new orientation.
        if (actionHelper.isVisible()) {
            actionHelper.cancel();
        }
        if (speakerController != null) {
            speakerController.updateOrientation(newConfig.orientation);
        }
    }

    /**
     * The superclass gets the item first for play handling. Otherwise the row comes from the
     * adapter cursor's current position, not from the menu info, and the first recipient from
     * splitRecipients is the target. Ids 1, 3, 4 and 5 match the items added in
     * onCreateContextMenu. Returns false for unknown ids or when the cursor is missing or not on a
     * row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        
        boolean bResult = false;
        boolean bContinue = false;

        if (super.onContextItemSelected(item)) {
            // Let the play handler class catch it
            return true;
        }

        Cursor c = this.getAdapter().getCursor();
        if (c == null) {
            return bResult;
        }

        int position = c.getPosition();

        if (position < 0) {
            return bResult;
        }

        // convert recipient string into map of phone numbers and email address
        Vector v = CM_VnoteOutbox.splitRecipients(c.getString(1), c.getString(9));
        String recipient = null;
        // With no recipients, recipient stays null and is passed as is to the call and
        // save-contact actions.
        if (v.size() > 0)
            recipient = (String)v.get(0);

        switch (item.getItemId()) {

            case 1:
                this.playVnoteAt(position, false);
                bContinue = true;
                break;

            case 3:
                // Delete selected vNote
                if (position != -1) {
                    // The id is stored for confirmation dialog 3, whose delete button is handled
                    // by OutboxDeleteListener.
                    vnoteIdToDelete = (int) this.mAdapter.getItemId(position);
                    showDialog(3);
                }
                bContinue = true;
                break;

            case 4:
                // call the vnote number
                VnoteUtils.launchVoiceCall(recipient, this);
                bContinue = true;
                break;

            case 5:
                // The number is kept for the save-contact dialog and for onActivityResult request
                // 14.
                selectedNumber = recipient;
                showDialog(DIALOG_SAVEASCONTACT_ID);
                bContinue = true;
                break;

            default:
                break;
        }

        return bContinue;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// mailboxId and the theme are set before super.onCreate and setContentView, so the theme
    	// is already in place when the window and layout are built.
    	VnoteManager vnotes = VnoteManager.getInstance();
        mailboxId = vnotes.getSortOrder();

        VnoteUtils.applyTheme(this);
        
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.vnotes_outbox_form);
        actionHelper = VnoteManager.getVttSettings();

        // Initialize the speaker button
        speakerButton = (ImageButton)this.findViewById(R.id.speakerBtn);
        speakerButton.setOnClickListener(this);
        
        // Directory 1 is the one onAdLoaded queries and counts through mDirId.
        mDirId = 1;
        ListView listView = getListView();
        listView.setFocusable(true);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnScrollListener(this);
        listView.setFastScrollEnabled(false);
        listView.setOnTouchListener(this);
        
    	// From this version on, the old title section is hidden and the list margins are removed.
    	// Rows support modal multiple selection through OutboxMultiChoiceListener, and the custom
    	// action bar carries the title and an up button handled by OutboxUpClickListener.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		// Remove title section in ICS and upper
    		RelativeLayout titleLayout = (RelativeLayout)this.findViewById(R.id.TitleSection);
    		titleLayout.setVisibility(View.GONE);
    		// Remove the list view margins
    		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
    		p.setMargins(0, 0, 0, 0);
    		
            // Support contextual action bar
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(new OutboxMultiChoiceListener(this, listView));
           
            // Use the custom action bar layout
            this.getActionBar().setCustomView(R.layout.custom_action_bar);
            this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            // Set button to reflect home
            View buttonView = this.getActionBar().getCustomView().findViewById(R.id.custom_up_button);
            buttonView.setOnClickListener(new OutboxUpClickListener(this));
            
            // Update the action bar title with the TextView
            String title = getListView().getCount() + " " + getResources().getString(R.string.unsent_title) +
        			(getListView().getCount() > 1 ? "s" : "");
            TextView title_txtView = (TextView)this.getActionBar().getCustomView().findViewById(R.id.customActionTitle);
            title_txtView.setText(title);
    	} 
    }

    /**
     * Builds the menu from the row's recipients. For a single recipient it checks for a valid
     * email, the provisioning address, a global phone number and an existing contact. Items use
     * ids 1 (play or read), 4 (call), 3 (delete) and 5 (save contact), which onContextItemSelected
     * handles. A ClassCastException from the menu info is only logged, and no items are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        boolean bIsProvision = false;

        super.onCreateContextMenu(menu, v, menuInfo);

        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            int position = info.position;
            long outboxId = this.mAdapter.getItemId(position);
            Cursor c = (Cursor) mAdapter.getItem(position);
            if (c != null) {

                // convert recipient string into array of phone numbers and email address
                Vector v2 = CM_VnoteOutbox.splitRecipients(c.getString(1), c.getString(9));

                int nRecipients = v2.size();
                String phoneNumber = null;
                String emailAddress = null;
                String sRecipient = null;
                boolean bHasEmail = false;
                boolean bHasPhone = false;
                boolean bMultipleRecipients = false;
                boolean bContactExists = false;
                boolean isRead = false;

                Vector records = VnoteUtils.getFileTypes(this, (int) outboxId, 1);
                // The play item is labelled read only when the record has exactly one file type
                // and that type equals 1.
                if ((records.size() == 1) && ((((Integer) records.get(0)).compareTo(Integer.valueOf(1)) == 0)))
                    isRead = true;

                if (nRecipients > 0) {
                    // With two or more recipients, none of the email, phone or contact checks run,
                    // so only play and delete are offered. The header then shows the
                    // multiple-recipients word unless the first address is an auto-activation
                    // address.
                    bMultipleRecipients = (v2.size() == 1) ? false : true;
                    sRecipient = (String) v2.get(0);

                    emailAddress = sRecipient;
                    phoneNumber = VnoteUtils.normalizeAddress(sRecipient);
                }

                if (!bMultipleRecipients) {
                    if (InputValidator.isValidEmail(emailAddress)) {
                        bHasEmail = true;
                        if (emailAddress.compareToIgnoreCase("activate@vvm.sprint.com") == 0) {
                            bIsProvision = true;
                        }
                    }
                    if (PhoneNumberUtils.isGlobalPhoneNumber(sRecipient)) {
                        bHasPhone = true;
                    }

                    if (VnoteUtils.lookupContact(sRecipient, null) != null) // check to see if the recipient is in contacts
                        bContactExists = true;
                }

                if (bHasPhone) {
                    // A leading "+1" is removed before formatting, so "+15551234567" becomes
                    // "5551234567" before formatPhoneNumber.
                    if (sRecipient.startsWith("+1")) { // strip off the "+1" preceding the phone number           
                        sRecipient = sRecipient.substring(2);
                    }
                    sRecipient = VnoteUtils.formatPhoneNumber(sRecipient);
                }

                if (VnoteUtils.isAutoActivationAddress(phoneNumber)) {
                    menu.setHeaderTitle(R.string.voicemail_activation_message);
                } else {
                    menu.setHeaderTitle((bMultipleRecipients) ? this.getString(R.string.multiple_recipients_word_cap)
                        : phoneNumber);
                }
                
                menu.add(0, 1, 0, (isRead) ? R.string.menu_read : R.string.menu_play); // play menu item
                if (bHasPhone) {
                    menu.add(0, 4, 1, new String(this.getString(R.string.menu_call) + " " + sRecipient)); // call phone menu item
                }
                menu.add(0, 3, 2, R.string.menu_delete_this_msg);
                // Save as contact is offered only for a single recipient who is not yet in
                // contacts and has a valid email or phone form.
                if (!bContactExists && (bHasEmail || bHasPhone)) {
                    menu.add(0, 5, 3, R.string.menu_save_contact); // save contact menu item
                }
            
            }

            // For the provisioning message keep only the read option
            if (bIsProvision) {
                // Delete, play and save are removed and read is added again at order 0, so read
                // stays along with any call item.
                menu.removeItem(3);
                menu.removeItem(1);
                menu.removeItem(5);

                // add menu item to play provision vnote
                menu.add(0, 1, 0, R.string.menu_read);
            }
        } catch (ClassCastException e) {
        	Logger.logError(6, "bad menuInfo" + e);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each dialog is built from its id; the plural delete text and the progress message are
        // filled in later by onPrepareDialog.
        Dialog dialog = null;

        switch (id) {
        case DIALOG_OUTBOX_ID_DONE:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_outbox_finished).setMessage(
                    R.string.dialog_message_outbox_finished).setPositiveButton(R.string.dialog_button_ok,
                    new OutboxFinishedListener(this)).create();
            dialog.setOnDismissListener(new OutboxDismissListener(this));
            break;
        case 3:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_delete).setMessage(
                    R.string.dialog_message_delete_unsent).setPositiveButton(R.string.dialog_button_delete,
                    new OutboxDeleteListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();
            break;
        case 2:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_attention).setMessage(
                    R.string.dialog_message_one_or_more_msgs_locked).setPositiveButton(R.string.dialog_button_delete,
                    null).create();
            break;
        case 5:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_attention).setMessage(
                    R.string.dialog_message_vnote_error_playback_prepare_error).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;
        case DIALOG_DELETE_OUTBOX_ID:
            // The message is left empty; onPrepareDialog sets the plural text each time the dialog
            // is shown.
            dialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title_delete)).setMessage(
                    "").setPositiveButton(R.string.dialog_button_delete, new OutboxConfirmDeleteListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel, null).create();
            break;
        case DIALOG_DONT_DELETE_PROVISION_ID:
            dialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title_attention)).setMessage(
                    this.getString(R.string.dialog_dont_delete_provision_body)).setPositiveButton(
                    R.string.dialog_button_ok, new OutboxProvisionListener(this)).create();
            break;
        case DIALOG_SAVEASCONTACT_ID:
            String item1 = new String(this.getString(R.string.dialog_item_add_new_contact));
            String item2 = new String(this.getString(R.string.dialog_item_add_to_existing_contact));
            String items[] = { item1, item2 };
            dialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title_add_to_contacts))
                    .setItems(items, new OutboxAddContactListener(this)).setNegativeButton(
                            this.getString(R.string.dialog_button_cancel), new OutboxCancelListener(this)).create();
            break;
        case DIALOG_MULTIDELETE_PROGRESSDLG:
        	// The dialog is indeterminate because no progress is reported; handleMessage removes
        	// it when the delayed delete has run.
        	ProgressDialog progressDlg = new ProgressDialog(this);
        	progressDlg.setTitle(this.getString(R.string.dialog_title_multi_delete));
        	progressDlg.setIndeterminate(true);
        	progressDlg.setOnKeyListener(new OutboxKeyListener(this));
        	dialog = progressDlg;
        	break;
        default:
            dialog = VnoteDialogManager.getInstance().createDialog(this, id, null);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.outbox_menu, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
        // isFinishing is read before super.onDestroy. The adapter cursor is closed only when the
        // activity is really finishing, not when it is destroyed to be recreated.
        boolean bDone = this.isFinishing();

        super.onDestroy();

        this.cancelSeekMessages();

        if (bDone) {
            if (mAdapter != null) {
                Cursor c = this.getAdapter().getCursor();
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// The superclass handles the item first. The method returns true for every item, whether
    	// or not a case matched.
    	if (!super.onOptionsItemSelected(item)) {
	        switch (item.getItemId()) {	        	
	        case android.R.id.home:
	            this.onBackPressed();
	            break;
			case R.id.action_help:
				VnoteUtils.openWebHelp(this);
				break;
			case R.id.action_sendFeedback:
				VnoteUtils.openInboxDelete(this);
				break;
	        case R.id.menu_select_multiple:
	        	// Checking row 0 starts the modal multi-select mode that onCreate set up.
	        	this.getListView().setItemChecked(0, true);
	        	break;
	        case R.id.menu_speaker_on:
	        case R.id.menu_speaker_off:
	        	this.resumePlayback();
	            break;
	            
	        case R.id.menu_retry_send_outbox:
	        	// Retrying the send is left to the VnotesService singleton.
	        	VnotesService vnotesService = VnotesService.getInstance();
	        	vnotesService.retrySend();
	            break;	
	            
	        case R.id.menu_seacrh_outbox:
	        	this.onSearchRequested();
	            break;
	            
	        case R.id.menu_delete_outbox:
	        	VnoteUtils.startDeletedList(this);
	        	//make fade-in/out transitions
	        	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	            break;
	            
	        case R.id.menu_settings_outbox:
	        	VnoteUtils.startSettings(this);
	            break;
	        
	        default:
	            break;
        	}
    	}
    	// Return true to consume event
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // Pending seek messages are cancelled and VnoteManager's current activity is cleared;
        // onResume sets it again with 4.
        this.cancelSeekMessages();

        VnoteManager vnotes = VnoteManager.getInstance();
        vnotes.setActivity(null, 0);
    }
    
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
    	// On newer versions the number of checked rows picks the plural form, so three checked
    	// rows use the form for 3; older versions assume one row. Other ids are prepared by
    	// VnoteDialogManager.
    	int count = 1;
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    		count = getListView().getCheckedItemCount();
    	}
    	
        switch (id) {
        case DIALOG_DELETE_OUTBOX_ID:
            AlertDialog alertDialog = (AlertDialog)dialog;
            String msg = VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_outbox, count);
            alertDialog.setMessage(msg);
            break;
        case DIALOG_MULTIDELETE_PROGRESSDLG:
        	ProgressDialog progressDlg = (ProgressDialog)dialog;
        	// Force the dialog to show the initial progress status
        	progressDlg.setMessage(this.getString(R.string.dialog_deleting_messages));
        	break;
        default:
            VnoteDialogManager vnotesDialogMgr = VnoteDialogManager.getInstance();
            vnotesDialogMgr.prepareDialog(this, id, dialog);
            break;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The count comes from the adapter, or from counting directory 1 when there is no adapter
    	// yet. An empty outbox loses the retry, delete, search and multi-select items.
    	int count;
    	if(this.mAdapter != null)
    		count = mAdapter.getCount();
    	else
    		count = VnoteUtils.countVnotesInDir(this, 1);
    	
        if (count <= 0) {
            menu.removeItem(R.id.menu_retry_send_outbox);
            menu.removeItem(R.id.menu_delete_outbox);
            menu.removeItem(R.id.menu_seacrh_outbox);
            menu.removeItem(R.id.menu_select_multiple);
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        // While a note is playing, the speaker-on item is removed when the speakerphone is off
	        // and the speaker-off item when it is on; both items call resumePlayback. The list
	        // actions are hidden during playback, and when nothing is playing both speaker items
	        // are hidden.
	        if (this.mIsPlaying && this.mPlayer != null) {
	        	boolean isSpeaker = mPlayer.isSpeakerphoneOn();         
            	if(!isSpeaker){
            		menu.removeItem(R.id.menu_speaker_on);
            	}
            	else{
            		menu.removeItem(R.id.menu_speaker_off);
            	}
            	
            	// Removing unneccesary menu items when vnote is playing
            	menu.removeItem(R.id.menu_retry_send_outbox);
                menu.removeItem(R.id.menu_delete_outbox);
                menu.removeItem(R.id.menu_seacrh_outbox);
                menu.removeItem(R.id.menu_select_multiple);
            }
	        else{
		        // exclude the speaker options
	            menu.removeItem(R.id.menu_speaker_on);
	            menu.removeItem(R.id.menu_speaker_off);
	        }
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the id saved in onSaveInstanceState; Bundle.getInt gives 0 if the key is
        // missing.
        vnoteIdToDelete = savedInstanceState.getInt("vnote_id_to_delete");
    }

    @Override
    protected void onResume() {
        // Registers with VnoteManager, requeries through onAdLoaded, finds the provisioning
        // record, then creates or refreshes the adapter before setting the title.
        super.onResume();
        VnoteManager vnotes = VnoteManager.getInstance();
        vnotes.setActivity(this, 4);

        onAdLoaded();

        String[] columnsToFind = { "recipient_emails", "_id" };
        // Matches undeleted outbox records addressed to the fixed provisioning address. The _id
        // (column 1) of the first match becomes provisionMessageId, otherwise it is -1.
        String where = new String("dir_id=1 AND recipient_emails=\"activate@vvm.sprint.com\" AND is_deleted=0");

        Logger.logDebug(6, "getProvisionMessageId query started");
        // managedQuery hands the cursor's lifecycle to the activity, so it is not closed here.
        Cursor c = this.managedQuery(VnotesUris.VNOTES_URI, columnsToFind, where, null, null);
        Logger.logDebug(6, "getProvisionMessageId query ended");
        int outboxId = -1;
        if (c != null && c.moveToFirst()) {
            outboxId = c.getInt(1);
        }
        provisionMessageId = outboxId;
        
        if(mAdapter == null){
        	mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item, VnoteManager.getVnoteCache(1), 1, false);
        	setListAdapter(mAdapter);
        }else{
        	// The adapter receives the cursor that onAdLoaded just queried.
        	getAdapter().setCursor(mCursor);
        	mAdapter.notifyDataSetChanged();
        }
        
        String title = getListView().getCount() + " " + getResources().getString(R.string.unsent_title) +
	        		(getListView().getCount() > 1 ? "s" : "");
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	// Update the action bar title with the TextView
            TextView title_txtView = (TextView)this.getActionBar().getCustomView().findViewById(R.id.customActionTitle);
        	title_txtView.setText(title);
    		// Force the android to execute onCreateOptionMenu
    		invalidateOptionsMenu();
        } else {
        	((TextView)findViewById(R.id.outboxTitle)).setText(title);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("vnote_id_to_delete", vnoteIdToDelete);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // accept() receives VnoteManager events only between this call and removeListener in
        // onStop.
        VnoteManager.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VnoteManager.removeListener(this);
    }
}
