/*
 * Runs the screen where the user picks recipients for a recorded or forwarded voice note and sends
 * it. Recipients come from typed text, the address book or a suggestion list. They pass through
 * addRecipient into the recipients vector and the per-name map recipients_byname, and
 * rebuildRecipientViews redraws them as tappable contact views, two to a row, each with a context
 * menu. The send button writes comma-joined email and phone lists into a draft row and sends it:
 * the vnoteId row when vnoteOperation is 100, the fwdVnoteId row otherwise, which onResume first
 * builds when vnoteOperation is 101. When the activity finishes without a successful send,
 * onDestroy deletes the draft it was working on.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_RecipientEditor;
import com.lanrerex.integration.app.CM_Form;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.data.ActivityStateListener;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.integration.logging.Logger;
import com.dallenia.analytics.AnalyticsManager;
import com.lanrerex.util.FeatureFlags;
import com.lanrerex.util.InputValidator;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Registers itself as the click listener for the send button, the address-book button and every
 * recipient view, and as the context-menu source for the addresses section.
 */
public class CM_VnoteToForm extends CM_Form implements View.OnClickListener, View.OnCreateContextMenuListener, AddressSelectedListener, VnotesUris, ActivityStateListener
{
    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_INVALID_PHONE_NUMBER = 102;
    static final int DIALOG_RECUNSAVED_DISCARD_CONFIRM = 100;
    private static final int DIALOG_SEND_FAIL = 101;
    /**
     * Menu item ids added by onCreateContextMenu and dispatched in onContextItemSelected.
     */
    private static final int MENU_ADD_TO_CONTACTS = 4;
    private static final int MENU_DELETE_ID = 1;
    private static final int MENU_NEW_CONTACT = 3;
    private static final int MENU_VIEW_CONTACT_ID = 2;
    /**
     * Delay in milliseconds used by scheduleRefresh.
     */
    private static final int RECIPIENT_REFRESH_DELAY = 200;
   	/**
   	 * Same view object as recipientInput; onAddressSelected empties it after each picked
   	 * suggestion.
   	 */
   	CM_RecipientEditor recipientField;
    private LinearLayout addressesSection = null;
    private BluetoothPopup confirmDialog = null;
    /**
     * Set by a tap on a recipient view just before openContextMenu and cleared once the menu is
     * built, so only a tap-opened menu gets items.
     */
    private boolean contextMenuPending = false;
    private String date = new String();
    private boolean discardable = false;
    private String fileName = new String();
    private int fileSize = 0;
    private int fileType = 0;
    /**
     * Draft row used on every path other than operation 100: created in onResume for operation
     * 101, sent by sendVnote, and deleted by onDestroy if it was never sent.
     */
    private int fwdVnoteId = 0;
    /**
     * Maps a recipient's name to the list of recipients carrying it. buildRecipientString reads
     * addresses only from here, so every add and delete must keep it in step with recipients.
     */
    HashMap recipients_byname = null;
    /**
     * Recipients in the order added; rebuildRecipientViews draws it from last to first, and
     * selectedIndex indexes into it.
     */
    Vector recipients = null;
    private String sender = new String();
    /**
     * Becomes true once the operation-100 draft was sent, which stops onDestroy from deleting
     * vnoteId.
     */
    private boolean updated = false;
    private int vnoteId = 0;
    private int vnoteDir = 0;
    /**
     * Prefill text from the launching intent. onCreate copies non-empty text into the field and
     * then nulls it, and addRecipient checks for null before showing the invalid-number dialog.
     */
    private String recipientsText = "";
    /**
     * View id counters that rebuildRecipientViews resets to 1000 and 2000; onClick maps ids from
     * 1000 up to nextButtonId back to list positions.
     */
    private int nextButtonId = 1000;
    private int nextLayoutId = 2000;
    /**
     * Position in recipients that the context menu and request code 4 act on.
     */
    private int selectedIndex = 0;
    private Button sendButton;
    private ImageView addressBookButton = null;
    private CM_RecipientEditor recipientInput;

    private int duration = 0;

    private int recDuration = 0;

    /**
     * 100 selects the send path for vnoteId, 101 makes onResume build a forward draft, and any
     * other value sends through sendVnote.
     */
    private int vnoteOperation = 0;
    /**
     * Becomes true once the fwdVnoteId draft was sent, which stops onDestroy from deleting it.
     */
    private boolean sent = false;

    /**
     * Receives the delayed message that scheduleRefresh posts with what set to 10.
     */
    private volatile Handler refreshHandler = new RefreshHandler(this);
    
    /**
     * Attached to recipientInput in onCreate.
     */
    private final TextWatcher recipientWatcher = new RecipientWatcher(this);
    

    /**
     * Joins with commas the distinct addresses of the given type found across every list in
     * recipients_byname, and returns null if none has that type. The order follows the HashMap's
     * key iteration, not the order of adding. Example: if the lists give A (type 1), B (type 2), C
     * (type 1) and A again, type 1 yields "A,C", because containsAddress skips the second A.
     */
    private String buildRecipientString(int addressType)
    {
        HashMap recipients_byname = this.recipients_byname;
        Vector addrList = new Vector();
        String retAddr = null;
        Vector newList = new Vector();

        Iterator it;
        String key;
        // displayed with comma as separator
        if (recipients_byname.size() > 0)
        {
            it = recipients_byname.keySet().iterator();
            while (it.hasNext())
            {
                key = (String) it.next();

                List nameList = (List) recipients_byname.get(key);
                newList.addAll(nameList);
            }
        }

        int currsize = newList.size();

        // The first loop finds the first matching address so retAddr starts without a leading
        // comma. startIndex then points just past it, or equals currsize when nothing matched, in
        // which case the second loop does nothing and null is returned.
        int startIndex = 0;
        if (currsize > 0)
        {
            for (startIndex = 0; startIndex < currsize; startIndex++)
            {
              Recipient addr = (Recipient) newList.elementAt(startIndex);

                if (addr.getType() != addressType)
                {
                    continue;
                }

                if (VnoteUtils.containsAddress(addrList, addr))
                {
                    // dont include this address in recipients
                }
                else
                {
                    // keep track of this address
                    addrList.add(addr);

                    retAddr = ((Recipient) newList.elementAt(startIndex)).getAddress();
                    // Steps past the element just taken, because break skips the for-loop
                    // increment.
                    startIndex++;
                    break;
                }

            }
        }
        
        for (int i = startIndex; i < currsize; i++)
        {
            Recipient addr = (Recipient) newList.elementAt(i);
            if (addr.getType() != addressType)
            {
                continue;
            }

            if (VnoteUtils.containsAddress(addrList, addr))
            {
                // dont include this address in recipients
            }
            else
            {
                // keep track of this address
                addrList.add(addr);

                // Each later distinct match is appended after a comma.
                retAddr = retAddr + "," + ((Recipient) newList.elementAt(i)).getAddress();
            }
        }

        return retAddr;
    }

    /**
     * Reads back the keys written by onSaveInstanceState, so the key names must match there.
     * fileSize, duration, fileType, sent and updated are not saved: onCreate recomputes fileSize
     * from fileName, and the two flags start false in a new instance.
     */
    private void restoreFields(Bundle savedInstanceState)
    {
        this.nextButtonId = savedInstanceState.getInt("currentbuttonid");
        this.nextLayoutId = savedInstanceState.getInt("currentlayoutid");
        this.selectedIndex = savedInstanceState.getInt("currentindexselected");
        this.sender = savedInstanceState.getString("sender");
        this.fileName = savedInstanceState.getString("filename");
        this.date = savedInstanceState.getString("date");
        this.vnoteId = savedInstanceState.getInt("vnoteid");
        this.vnoteDir = savedInstanceState.getInt("vnotedir");
        this.recDuration = savedInstanceState.getInt("recduration");
        this.discardable = savedInstanceState.getBoolean("discardable");
        this.recipientsText = savedInstanceState.getString("rec_name");
        this.vnoteOperation = savedInstanceState.getInt("vnote_operation");
        this.fwdVnoteId = savedInstanceState.getInt("fwd_vnoteid");
    }

    // Adds the number as a recipient if it looks like a valid phone number.
    static boolean addValidNumber(CM_VnoteToForm form, String number)
    {
        int length = number.length();
        boolean added;
        // Accepts only digits and '+', with a length of 10 to 12. At 10 or 11 characters no '+' is
        // allowed, and at 12 the text must contain "+1". So "5551234567" and "+15551234567" reach
        // InputValidator, while "+5551234567" does not. Returns true even when addRecipient then
        // drops the number as a duplicate.
        if (number.matches("[0-9+]+") && (length == 10 || length == 11 || length == 12)
                && (length != 10 || !number.contains("+")) && (length != 11 || !number.contains("+"))
                && (length != 12 || number.contains("+1")) && InputValidator.isValidPhone(number))
        {
            // The number is added first, then the views and the send button are redrawn, so the
            // new entry shows at once.
            form.addRecipient(number);
            form.scheduleRefresh();
            form.rebuildRecipientViews();
            form.updateSendButtonState();
            added = true;
        }
        else
        {
            added = false;
        }
        return added;
    }

    /**
     * Shows a notice in confirmDialog after a successful send. It names the single recipient, or
     * that recipient's address when it has no name, or uses a shared string for several. The text
     * depends on how many vnotes countVnotesInDir reports for directory 1: one gives the normal
     * send message, more gives the pending warning (3 becomes "3 messages"), and zero shows
     * nothing.
     */
    private void showSendConfirmation()
    {
        String to_display = null;

        if (this.recipients.size() > 1)
        {
            to_display = getString(R.string.multiple_recipients);
        }
        else if (this.recipients.size() == 1)
        {
            to_display = ((Recipient) this.recipients.get(0)).getName();
            if (to_display == null)
            {
                to_display = ((Recipient) this.recipients.get(0)).getAddress();
            }
        }
        else
        {
            Logger.logError(6, "Recipients vector holds 0 recipients.", new Object[0]);
            to_display = new String();
        }

        String message = new String();

        int pending_count = VnoteUtils.countVnotesInDir((Context) this, 1);
        if (pending_count == 1)
        {
            message = String.format(getString(R.string.dialog_message_send_vnote), to_display);

            this.confirmDialog.showMessage(this, message);
            this.confirmDialog.showAtDefault();

        }
        else if (pending_count > 1)
        {
            String countStr = String.format("%d messages", pending_count);
            message = String.format(getString(R.string.dialog_message_vnote_error_pending_warning), countStr);

            this.confirmDialog.showMessage(this, message);
            this.confirmDialog.showAtDefault();
        }
    }

    /**
     * Send is enabled only while at least one recipient is stored; it is re-evaluated after adds
     * and deletes.
     */
    final void updateSendButtonState()
    {
        if (this.recipients.size() > 0)
        {
            this.sendButton.setEnabled(true);

        }
        else
        {
            this.sendButton.setEnabled(false);
        }
    }

    /**
     * Each call posts its own message and earlier pending ones are not removed, so several quick
     * calls each deliver a message after 200 ms.
     */
    final void scheduleRefresh()
    {
        Message m = this.refreshHandler.obtainMessage();
        m.what = 10;
        this.refreshHandler.sendMessageDelayed(m, RECIPIENT_REFRESH_DELAY);
    }

    /**
     * Send path for every operation other than 100. It requires recipientInput.hasValidRecipients,
     * writes type 2 addresses as recipient_emails and type 1 as recipient_mdns along with the
     * sender name onto the fwdVnoteId row, and then sends that draft. The sender name comes from
     * the preference_from_name setting and falls back to the formatted voicemail number.
     */
    private void sendVnote()
    {
        String email_addresses;
        String mdn_addresses;
        
        if (recipientInput.hasValidRecipients() == true)
        {
            email_addresses = buildRecipientString(2);
            mdn_addresses = buildRecipientString(1);

            // Every recipient is recorded in the recent list before the send is attempted, so a
            // failed send still updates it.
            RecentRecipients r = VnoteManager.getInstance().getRecentList();
            for (int i = 0; i < recipients.size(); i++)
            {
                r.addRecipient(((Recipient) recipients.get(i)).getAddress(), false);
            }
            r.saveRecipients();

            ContentValues columns = new ContentValues();

            String playerNumber = VnoteUtils.formatPhoneNumber(VnoteUtils.getVoicemailNumber());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CM_VnoteToForm.this
                    .getApplicationContext());
            String sender = prefs.getString("preference_from_name", playerNumber);

            columns.put("sender_name", sender);

            columns.put("recipient_emails", email_addresses);
            columns.put("recipient_mdns", mdn_addresses);

            VnoteUtils.updateVnote(this.getApplicationContext(), this.fwdVnoteId, columns);

            if (VnoteUtils.sendDraft(this.getApplicationContext(), this.fwdVnoteId) == false)
            {
                showDialog(DIALOG_SEND_FAIL);
            }
            else
            {
                // Setting sent before finish keeps onDestroy from deleting the draft that was just
                // sent.
                sent = true;
                Logger.logInfo(6, "Sending vnote to mdn: %s email: %s ", mdn_addresses, email_addresses);
                showSendConfirmation();
                finish();
            }
        }
        else
        {
            showDialog(DIALOG_INVALID_PHONE_NUMBER);
        }
    }

    /**
     * Redraws every recipient as an inflated contact view, two per horizontal row, walking
     * recipients from last to first; the loop's decrement plus the one inside the body move
     * counter by two. With three recipients, row one holds index 2 (id 1000) and index 1 (id
     * 1001), and row two holds index 0 (id 1002) and a blank filler. The attachment name and size
     * labels are refreshed at the end.
     */
    protected final void rebuildRecipientViews()
    {
         this.addressesSection.removeAllViews();

        this.nextButtonId = 1000;
        this.nextLayoutId = 2000;

        int count = this.recipients.size();

        float scaledDensity = getResources().getDisplayMetrics().density;

        // 3 dp in pixels, for example 6 px at density 2.0; it is used only as the filler's right
        // margin.
        int leftRightPadding = (int) (3.0F * scaledDensity);

        int numRows = count;
        for (int counter = numRows - 1; counter >= 0; --counter)
        {
            LinearLayout layoutVert = new LinearLayout(this);
            layoutVert.setId(nextLayoutId);
            layoutVert.setOrientation(LinearLayout.HORIZONTAL);
            nextLayoutId += 1;

            LinearLayout layoutHor;
            LinearLayout.LayoutParams params;

            Recipient addr = (Recipient) this.recipients.elementAt(counter);
            
            LayoutInflater inflater = LayoutInflater.from(this);
            View contactView = inflater.inflate(R.layout.share_to_contact_view, null, false);
            ImageView contactImage = (ImageView) contactView.findViewById(R.id.contact_photo);
            TextView contactName = (TextView) contactView.findViewById(R.id.contact_name);
            layoutHor = (LinearLayout) contactView.findViewById(R.id.contact_view);
            layoutHor.setOnClickListener(this);
            contactImage.setOnClickListener(this);
            
            // The row view and its photo share one id, so a tap on either maps to the same
            // recipient.
            layoutHor.setId(nextButtonId);
            contactImage.setId(nextButtonId);
            nextButtonId += 1;

            contactName.setText(addr.hasName() ? addr.getName() : addr.getAddress());
                        
            Uri contactUri = addr.getPhotoUri();
            Bitmap bm = null;
            InputStream photoDataStream = null;
            if (contactUri != null) {
              photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
                  getContentResolver(),  contactUri);
              if (photoDataStream != null)
                bm = BitmapFactory.decodeStream(photoDataStream);
            }
            // Falls back to the avatar drawable when there is no photo URI or the contacts
            // provider returns no stream.
            if (photoDataStream == null) {
                Resources res = getResources();
                VnoteManager manager = VnoteManager.getInstance();
                int userAvatarId = manager.getResourceIdAttr(this, 91, R.drawable.user_avatar);
                bm = BitmapFactory.decodeResource(res, userAvatarId);
            }
            
            contactImage.setImageBitmap(bm);
            
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on each child makes two contacts split the row equally.
            params.weight = 1.0F;

            layoutVert.addView(layoutHor, params);

            counter -= 1;
            if (counter >= 0) {
                Recipient addr2 = (Recipient) this.recipients.elementAt(counter);

                inflater = LayoutInflater.from(this);
                contactView = inflater.inflate(R.layout.share_to_contact_view, null, false);
                contactImage = (ImageView) contactView.findViewById(R.id.contact_photo);
                contactName = (TextView) contactView.findViewById(R.id.contact_name);
                layoutHor = (LinearLayout) contactView.findViewById(R.id.contact_view);
                layoutHor.setOnClickListener(this);
                contactImage.setOnClickListener(this);

                layoutHor.setId(nextButtonId);
                contactImage.setId(nextButtonId);
                nextButtonId += 1;

                contactName.setText(addr2.hasName() ? addr2.getName() : addr2.getAddress());
                
                Uri contactUri2 = addr2.getPhotoUri();
                Bitmap bm2 = null;
                InputStream photoDataStream2 = null;
                if (contactUri2 != null) {
                  photoDataStream2 = ContactsContract.Contacts.openContactPhotoInputStream(
                      getContentResolver(),  contactUri2);
                  if (photoDataStream2 != null)
                      bm2 =  BitmapFactory.decodeStream(photoDataStream2);
                }
                if (photoDataStream2 == null) {
                    Resources res = getResources();
                    VnoteManager manager = VnoteManager.getInstance();
                    int userAvatarId = manager.getResourceIdAttr(this, 91, R.drawable.user_avatar);
                    bm2 = BitmapFactory.decodeResource(res, userAvatarId);
                }
                
                contactImage.setImageBitmap(bm2);
                
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0F;

                layoutVert.addView(layoutHor, params);
            } else {
                // An odd count leaves the last row with one contact; this empty TextView of equal
                // weight keeps that contact at half width.
                TextView tmp = new TextView(this);

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0F;
                params.rightMargin = leftRightPadding;

                layoutVert.addView(tmp, params);
            }
            this.addressesSection.addView(layoutVert);
        }
        // The divider shows only when at least one row was drawn.
        View hairlineView = findViewById(R.id.hairline_divider);
        if(numRows > 0) {
            hairlineView.setVisibility(View.VISIBLE);
        } else {
            hairlineView.setVisibility(View.GONE);
        }
        
        TextView attachment = (TextView) findViewById(R.id.attachment_name);
        TextView attachment_size = (TextView) findViewById(R.id.attachment_size);
        // Whole kilobytes by integer division, shown as at least 1: 500 bytes gives 1KB, 5120
        // gives 5KB, 6000 gives 5KB.
        int uiFileSizeKB = fileSize / 1024;
        String senderText; 
        if (TextUtils.isEmpty(sender))
          senderText = "Voicemail";
        else
          senderText = sender;
        // The label is built from sender and date, with "Voicemail" when sender is empty, not from
        // fileName.
        String fullFileName = senderText + "_" + date + ".amr";
        attachment.setText(fullFileName);
        if (uiFileSizeKB == 0)
          uiFileSizeKB = 1;
        attachment_size.setText(Integer.toString(uiFileSizeKB) + "KB");
    }

    /**
     * Takes a chosen suggestion; addRecipient handles duplicates and the send button, and the
     * typed text is cleared for the next entry.
     */
    @Override
    public final void onAddressSelected(String item)
    {
        addRecipient(item);

        this.recipientField.setText("");
        rebuildRecipientViews();
    }

    /**
     * Parses the text with createAddressInfoFromText and stores the result in both recipients and
     * recipients_byname unless containsAddress already finds it there. A type 0 result is never
     * stored, and the invalid-number dialog appears for it only when recipientsText is null. Empty
     * text returns at once.
     */
    protected final void addRecipient(String item)
    {
        if (item.length() == 0) {
            return;
        }
        
        Recipient addr = VnoteUtils.createAddressInfoFromText(item);

        if (VnoteUtils.containsAddress(this.recipients, addr) == false) {

            if (addr.getType() == 0) {
                if (this.recipientsText == null) {
                    showDialog(DIALOG_INVALID_PHONE_NUMBER);
                }
            } else {
                this.recipients.add(addr);

                // recipients_byname holds one list per name; a later recipient with the same name
                // (unnamed numbers share the null name) joins that name's list.
                if (this.recipients_byname.containsKey(addr.getName()) == false) {
                    Vector list = new Vector();
                    list.add(addr);
                    this.recipients_byname.put(addr.getName(), list);
                } else {
                    ((List) this.recipients_byname.get(addr.getName())).add(addr);
                }
            }

            // Runs for every non-duplicate entry, whether it was stored or not.
            updateSendButtonState();
        }
    }

    /**
     * Handles the contact pick started with request code 1 and the recipient refresh for request
     * code 4; other codes fall through to default.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);

        switch (requestCode)
        {
        case 1:
            if (result != null)
            {
                Uri data = result.getData();

                ContactLookupResult holder = VnoteUtils.getContactDetails(this, data);

                if (holder != null)
                {
                    int itemsSize = 0;
                    int numberOfEntries = 0;

                    if (holder.entries != null)
                    {
                        itemsSize = holder.entries.size();
                    }
                    if (holder.attachments != null)
                    {
                        numberOfEntries = holder.attachments.size();
                    }
                    // No entries in either list shows a toast, exactly one across both lists is
                    // added directly, and more opens a multi-choice list.
                    if ((itemsSize == 0) && (numberOfEntries == 0))
                    {
                        VnoteUtils.showToast((Context) this, getString(R.string.no_contact_entries_found));
                    }
                    else if (itemsSize + numberOfEntries == 1)
                    {
                        FieldHolder phone = null;

                        // entries is checked first; attachments supplies the value only when
                        // entries is empty, since the two sizes add up to one here.
                        if (itemsSize == 1)
                        {
                            phone = (FieldHolder) holder.entries.get(0);
                        }
                        else if (numberOfEntries == 1)
                        {
                            phone = (FieldHolder) holder.attachments.get(0);
                        }
                        String num = null;
                        if (phone != null) {
                            num = phone.value;
                        }
                        addRecipient(num);
                        rebuildRecipientViews();
                    }
                    else
                    {
                        String title = null;
                        if (TextUtils.isEmpty(holder.title) == false)
                        {
                            title = holder.title;
                        }
                        else
                        {
                            title = getString(R.string.unknown_sender);
                        }

                        Vector input = VnoteUtils.flattenContacts(holder);

                        ContactTypeAdapter adapter = new ContactTypeAdapter(this, input);

                        DialogInterface.OnClickListener ph = null;

                      
                        // No item-click listener is set; multi-choice mode is put on the list view
                        // after show, and ContactPickListener3 handles OK.
                        AlertDialog alert =
                                new AlertDialog.Builder(this).setTitle(title)
                                        .setAdapter(adapter, ph)
                                        .setPositiveButton(R.string.dialog_button_ok, new ContactPickListener3(this))
                                        .setNegativeButton(R.string.dialog_button_cancel, null).create();

                        alert.show();
                        if (alert.getListView() != null)
                            alert.getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    }
                }
            }
            break;

        // update the miss contact name 
        case 4:
            // Caches are cleared first so that re-creating the recipient from its address picks up
            // current contact data. selectedIndex must still point at the recipient chosen before
            // the other activity started.
            VnoteUtils.clearCaches();
            int updateIndex = this.selectedIndex;

            Recipient tmp = (Recipient) this.recipients.elementAt(updateIndex);
            tmp = VnoteUtils.createAddressInfoFromText(tmp.getAddress());

            recipients.setElementAt(tmp, updateIndex);
            rebuildRecipientViews();
            break;

        default:
            break;
        }

    }

    /**
     * Closes confirmDialog when it is showing instead of leaving the screen.
     */
    public void onBackPressed() {
      if (confirmDialog.isVisible())
        confirmDialog.cancel();
      else
        finish();
    }
    
    /**
     * Clears focus from the recipient field, then routes the tap to the send button, the
     * address-book button, or a recipient view whose id lies in the range rebuildRecipientViews
     * handed out.
     */
    public void onClick(View v)
    {
        if(recipientInput != null) {
            recipientInput.clearFocus();
        }
        
        if (v == this.sendButton) {

            // Operation 100 sends the recorded draft vnoteId in three steps: write the recipient
            // lists and sender name, write duration and file_size to the MIME row named fileName,
            // then send. The first failing step shows dialog 148 or the send-failure dialog, and
            // nothing after it runs.
            if (vnoteOperation == 100) {

                String email_addresses;
                String mdn_addresses;

                email_addresses = buildRecipientString(2);
                mdn_addresses = buildRecipientString(1);
                
                // Add recipients
                RecentRecipients r = VnoteManager.getInstance().getRecentList();
                for (int i = 0; i < recipients.size(); i++)
                {
                    r.addRecipient(((Recipient) recipients.get(i)).getAddress(), false);
                }
                r.saveRecipients();

                ContentValues columns = new ContentValues();

                String playerNumber = VnoteUtils.getVoicemailNumber();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CM_VnoteToForm.this
                        .getApplicationContext());
                String sender = prefs.getString("preference_from_name", playerNumber);

                columns.put("sender_name", sender);

                columns.put("recipient_emails", email_addresses);
                columns.put("recipient_mdns", mdn_addresses);

                if (VnoteUtils.updateVnote(CM_VnoteToForm.this, this.vnoteId, columns) == false) {
                    showDialog(148);
                    Logger.logError(6, "vnote update failed", new Object[0]);
                }
                else {
                    // The same ContentValues is reused, so it is cleared before the MIME columns
                    // go in.
                    columns.clear();
                    columns.put("duration", Integer.valueOf(recDuration));
                    columns.put("file_size", Integer.valueOf(fileSize));

                    if (VnoteUtils.updateMimeByName(CM_VnoteToForm.this, vnoteId, fileName, columns) == false) {
                        showDialog(148);
                        Logger.logError(6, "MIME update failed", new Object[0]);

                    }
                    else {
                        
                        if (VnoteUtils.sendDraft(CM_VnoteToForm.this, this.vnoteId) == false) {
                            showDialog(DIALOG_SEND_FAIL);
                        } else {
                            // Marks the draft as sent so onDestroy keeps vnoteId.
                            updated = true;
                            FeatureFlags.getInstance();
                            if (FeatureFlags.isFeatureEnabled(1)) {
                              String recvType = "Voice SMS";
                              AnalyticsManager.logSendMessage(Long.valueOf(AnalyticsManager.getSessionId()), recvType);
                            }
                            showSendConfirmation();
                            finish();
                            Logger.logInfo(6,
                                    "Sending vnote to mdn: %s email: %s ", new Object[] { mdn_addresses, email_addresses });
                        }
                    }
                }

            }
            else {
                sendVnote();
            }

        } else if (v == addressBookButton) {

            // The result arrives in onActivityResult under request code 1.
            Intent intent = new Intent("android.intent.action.PICK", Uri
                    .parse(ContactsContract.Contacts.CONTENT_URI.toString()));

            startActivityForResult(intent, 1);
        } else {
            int id = v.getId();
            if ((id >= 1000) && (id < nextButtonId))
            {

                // Lets onCreateContextMenu add items for this tap.
                contextMenuPending = true;

                // Ids were given from the last recipient down: with 4 recipients, id 1001 gives
                // selectedIndex 4 - 1 - 1 = 2.
                int revIdx = this.recipients.size();
                id -= 1000;
                this.selectedIndex = (revIdx - id - 1);
                openContextMenu(this.addressesSection);
            }
        }
    }

    /**
     * Acts on the recipient at selectedIndex and returns false only for item ids not listed.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        int index;
        String key;
        boolean handled = true;
        switch (item.getItemId())
        {
        case MENU_DELETE_ID:
            key = ((Recipient) this.recipients.get(this.selectedIndex)).getName();
            // Removes that recipient from its recipients_byname list, dropping the list once it is
            // empty, then the single entry from recipients.
            List nameList = (List) this.recipients_byname.get(key);
            if (nameList != null) {
                nameList.remove(this.recipients.get(this.selectedIndex));
                if (nameList.isEmpty()) {
                    this.recipients_byname.remove(key);
                }
            }
            this.recipients.remove(this.selectedIndex);

            rebuildRecipientViews();
            updateSendButtonState();

            break;
        case MENU_VIEW_CONTACT_ID:
            Recipient addr = (Recipient) this.recipients.elementAt(this.selectedIndex);

            // The recipient's contact id is appended to the Contacts URI to open that contact for
            // viewing.
            index = addr.getContactId();
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, index);
            startActivity(new Intent("android.intent.action.VIEW", uri));
          break;
        
        case MENU_NEW_CONTACT:

            VnoteUtils.addToContacts(((Recipient) recipients.elementAt(selectedIndex)).getNumber(), this);
            break;
            
        case MENU_ADD_TO_CONTACTS:
            
            // The picked contact comes back under request code 14.
            startActivityForResult(new Intent("android.intent.action.PICK",
                ContactsContract.Contacts.CONTENT_URI), 14);
          break;

        case 100000:
            VnoteUtils.showAdOptin(this, this);
            break;   

        default:
            handled = false;
        }

        return handled;
    }

    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        VnoteUtils.applyTheme((Context) this);
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vnotes_to_form);

        // On Android 4.0 and later the in-layout header is hidden, and a custom action bar
        // supplies the title and an up button.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            findViewById(R.id.record_header).setVisibility(View.GONE);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.custom_action_bar);
            getActionBar().getCustomView().findViewById(R.id.custom_up_button).setOnClickListener(new UpButtonListener(this));
            TextView titleTextView = (TextView)getActionBar().getCustomView().findViewById(R.id.customActionTitle);
            titleTextView.setText(R.string.title_vnotes_to_form);
        }
        
        // Only the recipients vector survives a configuration change, through
        // onRetainNonConfigurationInstance; recipients_byname is rebuilt from it.
        this.recipients = ((Vector) getLastNonConfigurationInstance());
        if (this.recipients == null) {
            this.recipients = new Vector();
        }

        if (this.recipients_byname == null) {
            this.recipients_byname = new HashMap();
        }
        // Regroups the retained recipients by name, giving the same lists addRecipient would have
        // built.
        for (int i = 0; i < this.recipients.size(); i++) {
            Recipient addr = (Recipient) this.recipients.get(i);
            List list = (List) this.recipients_byname.get(addr.getName());
            if (list == null) {
                list = new Vector();
                this.recipients_byname.put(addr.getName(), list);
            }
            list.add(addr);
        }

        this.confirmDialog = VnoteManager.getVttSettings();
      
        Bundle savedBundle = null;
        // On first launch the intent extras are read and the form is marked discardable; a
        // recreated activity restores the saved fields instead. The intent passes the prefill
        // under "recipients", while saved state uses "rec_name".
        if (savedInstanceState == null) {
          Intent activityThatCalled = getIntent();
          savedBundle = activityThatCalled.getExtras();
          if (savedBundle != null) {
            sender = savedBundle.getString("sender");
            fileName = savedBundle.getString("filename");
            date = savedBundle.getString("date");
            vnoteId = savedBundle.getInt("vnoteid");
            vnoteDir = savedBundle.getInt("vnotedir");
            recDuration = savedBundle.getInt("recduration");
            discardable = true;
            vnoteOperation = savedBundle.getInt("vnote_operation");
            fwdVnoteId = savedBundle.getInt("fwd_vnoteid");
            recipientsText = savedBundle.getString("recipients");
          }
        } else {
          savedBundle = savedInstanceState;
          restoreFields(savedInstanceState);
        }

        if (savedBundle == null) {
          Logger.logInfo(6, "Could not get extras bundle");
        }

        // vnoteDir 5 reads the file from the vnote folder on external storage, and any other
        // directory reads it from internal storage. The size feeds the attachment label and, for
        // operation 100, the file_size column.
        String dirStr = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + VnoteUtils.getVnoteFolderName();      
        if (vnoteDir == 5) {
          fileSize = (int) FileStreams.fileLength(dirStr, fileName);
        } else {
          fileSize = (int) FileStreams.internalFileLength(fileName); 
        }
        
        this.addressesSection = ((LinearLayout) findViewById(R.id.addressesSection));

        this.sendButton = ((Button) findViewById(R.id.toSendBtn));
        this.addressBookButton = ((ImageView) findViewById(R.id.addressbook));

        this.sendButton.setOnClickListener(this);

        this.addressBookButton.setOnClickListener(this);

        // Needed so onClick can call openContextMenu on this section.
        registerForContextMenu(this.addressesSection);
       
        recipientField = (CM_RecipientEditor) findViewById(R.id.recipientEdit);
        recipientField.requestFocus();
        recipientField.setOnKeyListener(new RecipientKeyListener(this));
        // Same view as recipientField.
        recipientInput = (CM_RecipientEditor)findViewById(R.id.recipientEdit);
        recipientInput.setAdapter(new RecipientSuggestionAdapter(this));
        recipientInput.addTextChangedListener(recipientWatcher);
        
        
        rebuildRecipientViews();
        // A non-empty prefill gets a trailing comma, and recipientsText is then nulled, the state
        // addRecipient checks before showing the invalid-number dialog.
        if (!TextUtils.isEmpty(recipientsText)) {
          recipientInput.setText(recipientsText + ",");
          this.recipientsText = null;
        } else {
          recipientInput.setText("");
        }
    }

    /**
     * Adds items only after a recipient tap set contextMenuPending and only for a valid
     * selectedIndex, so a plain long press on the section adds nothing. Delete comes first; a
     * named recipient then gets View contact, and an unnamed one gets New contact and Add to
     * existing contact.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if ((this.contextMenuPending) && (this.recipients.size() > 0) && (this.selectedIndex < this.recipients.size()))
        {
            menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete);

            Recipient addr = (Recipient) this.recipients.elementAt(this.selectedIndex);
            int order = 1;
            if (addr.hasName()) {
                menu.add(Menu.NONE, MENU_VIEW_CONTACT_ID, 1, R.string.dialog_item_view_contact);
            }
            else
            {
                menu.add(Menu.NONE, MENU_NEW_CONTACT, order, R.string.dialog_item_new_contact);
                order++;
                menu.add(Menu.NONE, MENU_ADD_TO_CONTACTS, order, R.string.dialog_item_add_to_existing_contact);
            } 

            this.contextMenuPending = false;
        }
    }

    /**
     * Builds the three dialogs declared above; any other id returns null.
     */
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        AlertDialog alert = null;

        switch (id)
        {
        case DIALOG_RECUNSAVED_DISCARD_CONFIRM:
            alert =
                    b.setTitle(getString(R.string.dialog_title_discard))
                            .setMessage(R.string.dialog_message_confirm_rec_discard)
                            .setPositiveButton(R.string.dialog_button_ok, new DiscardListener(this))
                            .setNegativeButton(R.string.dialog_button_cancel, null).create();
            break;

        // Its message is replaced in onPrepareDialog each time it is shown.
        case DIALOG_INVALID_PHONE_NUMBER:
            alert =
                    b.setTitle(getString(R.string.dialog_title_invalid_recipient))
                            .setMessage(R.string.dialog_message_vnote_error_send_vnote)
                            .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;

        case DIALOG_SEND_FAIL:
            alert =
                    b.setTitle(getString(R.string.dialog_title_attention))
                            .setMessage(R.string.dialog_message_vnote_error_send_vnote)
                            .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;

        default:
            break;
        }

        return alert;
    }

    /**
     * Skips cleanup when isFinishing is false, as on a configuration change. When finishing, it
     * deletes the draft this screen owns unless that draft was sent: vnoteId for operation 100,
     * fwdVnoteId otherwise. A forward draft whose setup failed in onResume is also removed here,
     * because fwdVnoteId is already set and sent is still false.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (!isFinishing()) return;
        
        if (vnoteOperation == 100) {
          if (!updated && vnoteId > 0) {
              VnoteUtils.deleteVnoteForDir(this.getApplicationContext(), this.vnoteId, 0);
          }
        }
        else {
          if (!sent && fwdVnoteId > 0) {
              VnoteUtils.deleteVnoteForDir(this.getApplicationContext(), this.fwdVnoteId, 0);
          }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here and asks to confirm discarding rather than closing.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }

        switch (event.getKeyCode())
        {
        case KeyEvent.KEYCODE_BACK:
            showDialog(DIALOG_RECUNSAVED_DISCARD_CONFIRM);
        break;
        default:
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * The home item asks to confirm discarding; every item, handled or not, is reported as
     * consumed.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
          case android.R.id.home:
            showDialog(DIALOG_RECUNSAVED_DISCARD_CONFIRM);
            break;
          default:
            break;
        }

        return true;
    }

    /**
     * Clears the activity that onResume registered with VnoteManager.
     */
    protected void onPause()
    {
        super.onPause();
        VnoteManager.getInstance().setActivity((Activity) null, 0);
    }

    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
        case DIALOG_INVALID_PHONE_NUMBER:
            AlertDialog alert = (AlertDialog) dialog;
            alert.setMessage(getString(R.string.dialog_message_invalid_recipients));
            break;
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        restoreFields(savedInstanceState);
    }

    /**
     * Registers with VnoteManager, then for operation 101 builds the forward draft once. After
     * that, fwdVnoteId is non-zero and is saved in instance state, which keeps later resumes from
     * repeating the work. Each failure sets a result code (3 when hasLineSpace is false, 6 when
     * the draft or a MIME row is not created, 7 when the source vnote is not found) and then
     * finishes.
     */
    protected void onResume() {
      super.onResume();
      VnoteManager.getInstance().setActivity(this, 17);
      if (vnoteOperation == 101) {
        if (fwdVnoteId == 0) {
          ContentValues jrow = null;


          IntHolder errAlert = new IntHolder();
          boolean success = true;
          jrow = new ContentValues();
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                  CM_VnoteToForm.this.getApplicationContext());
          // This local sender shadows the field, so the attachment label keeps the sender from the
          // intent.
          String sender = prefs.getString("preference_from_name", null);
          // 1. we must create a new draft
          if (!VnoteUtils.hasLineSpace()) {
            setResult(3);
            success = false;
          }
          else {

            fwdVnoteId = VnoteUtils.createVnote(this.getApplicationContext(), sender, recipientInput.getRecipientAddresses(),
                    recipientInput.getRecipientText(), "", "", errAlert);
            if (fwdVnoteId == 0) {
              Logger.logError(6, "row could not be generated", new Object[0]);
              setResult(6);
              success = false;
            }
            else {
              // 2. we need to gather details about the vnote to forward

              String vnoteColumns[] = { "sender_email", "sender_mdn", "uri", "sent_timestamp", "guid", "duration",
                  "file_size", "file_type", "filename_only" };

              // Cursor positions follow vnoteColumns: 0 sender_email, 1 sender_mdn, 2 uri, 3
              // sent_timestamp, 4 guid, 5 duration, 6 file_size, 7 file_type, 8 filename_only.
              Cursor c = VnoteUtils.queryVnote(this.getApplicationContext(),
                      this.vnoteDir, this.vnoteId, vnoteColumns);
              if (c == null) {
                Logger.logError(6, "no vnote entry found to forward", new Object[0]);
                setResult(7);
                success = false;
              }
              else if (c.moveToFirst() == true) {
                String senderMail = c.getString(0);
                String senderMDN = c.getString(1);
                String filename = c.getString(2);
                String guid = c.getString(4);
                long date = c.getLong(3);
                int fsize = c.getInt(6);

                // These fields are passed to saveMimeInfo below.
                duration = c.getInt(5);
                fileType = c.getInt(7);
                fileName = c.getString(8);

                c.close();
                // previous_sender prefers the phone number, then the email, then an empty string.
                if ((senderMDN != null) && (senderMDN.length() > 0)) {
                  sender = senderMDN;
                }
                else if ((senderMail != null) && (senderMail.length() > 0)) {
                  sender = senderMail;
                }
                else {
                  sender = "";
                }

                jrow.put("previous_sender", sender);
                // For vnoteDir 5 the uri is cleared and the MIME records are copied with
                // saveVnoteFiles; other directories get a fresh MIME row from saveMimeInfo after
                // the draft update.
                if (vnoteDir == 5) {
                  filename = "";
                  // 3. we must copy mime record from received to sent
                  IntHolder errAlert2 = new IntHolder();
                  VnoteUtils.saveVnoteFiles(vnoteId, fwdVnoteId, errAlert2);
                  if (errAlert2.value != 0) {
                    Logger.logError(6, "MIME row could not be generated", new Object[0]);
                    setResult(6);
                    success = false;
                  }
                }

                if (success) {
                  jrow.put("uri", filename);
                  jrow.put("sent_timestamp", Long.valueOf(date));
                jrow.put("forward_to_guid", guid);
                VnoteUtils.updateVnote(this.getApplicationContext(), this.fwdVnoteId, jrow);

                if (vnoteDir != 5) {

                  if (VnoteUtils.saveMimeInfo(this.getApplicationContext(), this.fwdVnoteId, this.fileName,
                          this.fileType, this.duration, fsize) == false) {
                    Logger.logError(6, "MIME row could not be generated", new Object[0]);
                    setResult(6);
                    success = false;
                  }
                }
                }
              }
              else {
                c.close();
                Logger.logError(6, "no vnote entry found to forward", new Object[0]);
                setResult(7);
                success = false;
              }
            }
          }

          // finish leads to onDestroy, which deletes the draft if createVnote produced one.
          if (!success) {
            finish();
          }
        }
      }
    }

    /**
     * Hands the recipients vector to the next instance across a configuration change; a null
     * vector is replaced by an empty one first, so onCreate receives a usable list.
     */
    public Object onRetainNonConfigurationInstance()
    {
        if (this.recipients == null) {
            this.recipients = new Vector();
        }
        Object ret = this.recipients;

        return ret;
    }

    /**
     * Key names must match those read in restoreFields.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("currentbuttonid", nextButtonId);
        outState.putInt("currentlayoutid", nextLayoutId);
        outState.putInt("currentindexselected", selectedIndex);
        outState.putString("sender", sender);
        outState.putString("filename", fileName);
        outState.putString("date", date);
        outState.putInt("vnoteid", vnoteId);
        outState.putInt("vnotedir", vnoteDir);
        outState.putInt("recduration", recDuration);
        outState.putBoolean("discardable", discardable);
        outState.putString("rec_name", recipientsText);
        outState.putInt("vnote_operation", vnoteOperation);
        outState.putInt("fwd_vnoteid", fwdVnoteId);
    }

    protected void onStart() {
      super.onStart();
      
    }
    
    protected void onStop() {
      super.onStop();

    }
    /**
     * On Android 4.0 and later the title is also passed to the action bar.
     */
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().setTitle(title);
        }
    }
}
