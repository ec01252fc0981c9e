/*
 * Records a voice note, plays it back, and then sends it to recipients, hands the audio file to
 * another app, or, in greeting mode, posts it as a voicemail greeting. A VnoteRecorder and a
 * VnotePlayer call back into the form. Their numbered states, the progress reports and the play
 * positions switch which buttons, texts and seek bar are visible or enabled, sharing
 * recordedDuration and playbackPosition as common state. Recipients live in an ordered Vector plus
 * a name-keyed HashMap of groups, and refreshRecipientViews rebuilds one button per recipient
 * whose id encodes its index. A draft message is created lazily on the first recording and filled
 * in and sent by sendVnote. Every lifecycle callback forwards a numbered command to both the
 * recorder and the player, and onDestroy deletes the draft when the form finishes without sending.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_RecipientEditor;
import com.lanrerex.core.Clock;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Form;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.contacts.ContactInfo;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.util.DateUtil;
import com.lanrerex.util.FeatureFlags;
import com.lanrerex.util.InputValidator;
import com.dallenia.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements the click, seek bar, dialog, player, address and recorder listener interfaces itself,
 * so the recorder, the player, the views and the dialogs all call back into this one instance.
 */
public class CM_VnoteRecordForm extends CM_Form implements View.OnClickListener, View.OnCreateContextMenuListener,
    SeekBar.OnSeekBarChangeListener, FromNameDialogListener, VnotePlayerListener, AddressSelectedListener, RecorderCallback {

    /**
     * Upper limit passed to the recorder when recording starts; progress reports are clamped to it
     * and it is shown as the right-hand half of the "elapsed / max" time text.
     */
    private static final int RECORD_MAX_TIME_MS = 120500;

    // Instance variables
    private Button shareButton;
    private Button sendButton;
    private ImageButton speakerOffButton;
    private ImageButton speakerOnButton;
    // Play/pause experience
    private TextView playTimeText;
    private TextView recordTimeText;
    private TextView statusText;
    private TextView headerText;
    private SeekBar seekBar;
    private TextView greetingSummaryText;
    private Button reviewButton;
    private Button rerecordButton;
    private Button greetingStopButton;
    private View playIconDivider;
    private View speakerDivider;
    private RelativeLayout moreContactsSection;
    private TextView moreContactsText;
    private CM_RecipientEditor recipientWatchedEditor;
    /**
     * Looked up with the same view id as recipientWatchedEditor in updateLayout, so both fields
     * point at the same widget after each layout rebuild.
     */
    CM_RecipientEditor recipientEditor;
    VnoteRecorder recorder;
    VnotePlayer player;
    /**
     * Zero until startRecording creates a draft; afterwards every update, send and delete of the
     * message uses this id.
     */
    int draftId;
    /**
     * Built once from draftId in startRecording and then reused, so a re-recording overwrites the
     * same file; may also come back from the saved state or the intent extras.
     */
    String recordedFilename;
    private boolean replyIsSet;
    /**
     * Set by onRecordingError code 1 and cleared when a recording starts or is discarded; while
     * set, send, share and save stay disabled.
     */
    boolean errorFromFull;
    private boolean urgency;
    private boolean privacy;
    /**
     * Read from the extras; onPostResume starts one recording when it is set and then clears it,
     * so a later resume does not record again.
     */
    private boolean autoRecord;
    AlertDialog greetingSavedDialog;
    private int greetingType;
    private Button recordButton;
    private Button stopButton;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Button saveButton;
    private String replyToGuid = ""; // System specific guid; NOT DISPLAYED TO
                                     // USER - essential for talking to servers
    String replyToName = ""; // Phone number or email address
    String extrasRecipients = "";
    /**
     * Created in onCreate without reference counting, so one release undoes any number of
     * acquires; acquired when the recorder enters state 11 and released by the other state
     * handlers.
     */
    private PowerManager.WakeLock wakeLock = null;
    private int replyVnoteId = 0; // vnote id of the voice mail being replied
                                  // to. 0 if not reply.
    boolean vnoteSent = false;
    private int orientation = 0;
    private BluetoothPopup shareHandler = null;
    private boolean isVnoteMode = true;
    /**
     * Two message codes are posted here: 10 from sendDelayedUpdate after 200 ms, and 4 after the
     * greeting save button, 2 s later; cancelPendingSave removes pending code 4 messages.
     */
    private volatile Handler uiHandler = new RecordFormHandler(this);
    private boolean speakerOn = false;
    private ScrollView recipientScroll = null;
    private LinearLayout addressesSection = null;
    /**
     * Put back into the recipient editor after a configuration change when this is not a reply.
     */
    String pendingText = "";
    private ImageView addressBookButton = null;
    /**
     * Ordered list of Recipient objects; refreshRecipientViews shows them last to first, and
     * onClick removes by the index decoded from a button id.
     */
    Vector recipients = null;
    /**
     * Maps a recipient display name to the list of recipients with that name; getAddressesOfType
     * reads addresses from here, not from recipients.
     */
    HashMap recipientGroups = null;
    /**
     * Next id for a recipient button; refreshRecipientViews resets it to 1000, and onClick treats
     * any id from 1000 up to this value as a recipient button.
     */
    private int nextButtonId = 1000;
    private int nextLayoutId = 2000;
    private int selectedIndex = 0;
    // Data used/updated for new play/pause experience
    int recordedDuration = 0; // aka milliseconds, aka track duration
    private int playbackPosition = 0; // Bound to play position slider
    // Other vars needed for experience
    private boolean draggingSeekBar = false;
    /**
     * Set by rerecord so that the next resetToIdle blanks the status text once instead of showing
     * the tap-to-record hint.
     */
    boolean clearStatusPending = false;

    // TEXT WATCHER
    private final TextWatcher recipientWatcher = new RecipientTextWatcher(this);

    // Shares the recording through the chosen activity
    void shareVia(ResolveEntry target) {
        Uri uri = null;
        // Drops the share chooser dialog so that onCreateDialog builds it again, with a fresh list
        // of targets, the next time it is shown.
        removeDialog(17);
        if (target != null) {
            String packageName = target.resolveInfo.activityInfo.packageName;
            // Other apps cannot read the private file, so hand them a copy on the SD card
            if (!TextUtils.isEmpty(packageName) && !packageName.equals(getPackageName())) {
                uri = VnoteUtils.copyVnoteFileToTemp(recordedFilename, true);
                if (uri == null) {
                    showDialog(126);
                    Logger.logError(Log.ERROR, "File copy to SD card failed");
                    return;
                }
                // The duration is attached to the copied media entry, and the returned Uri is the
                // one sent as EXTRA_STREAM.
                uri = VnoteUtils.setMediaDuration(uri, recordedDuration);
            }
            // Clock gives seconds, so the value is multiplied by 1000 to get the milliseconds that
            // the date formatter takes.
            String date = DateUtil.formatDateSeparated(Clock.currentTimeSeconds() * 1000L, "");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName(target.resolveInfo.activityInfo.packageName, target.resolveInfo.activityInfo.name);
            intent.setType("audio/amr");
            intent.putExtra("filename", recordedFilename);
            intent.putExtra("sender", replyToName);
            intent.putExtra("date", date);
            intent.putExtra("vnotedir", 0);
            intent.putExtra("vnoteid", draftId);
            intent.putExtra("recduration", recordedDuration);
            intent.putExtra("vnote_operation", 100);
            // When the target is this app itself no copy is made, so the stream is null and the
            // receiver works from the filename and vnoteid extras instead.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
            // Marked as sent before finish so that onDestroy keeps the draft instead of deleting
            // it.
            vnoteSent = true;
            finish();
        } else {
            Logger.logError(Log.ERROR, "something went wrong while sharing");
        }
    }

    // Adds the text as a recipient if it looks like a complete phone number
    boolean addIfPhoneNumber(String text) {
        int length = text.length();
        boolean added;
        // Accepts only digits and '+'. Length 10 or 11 must have no '+', and length 12 must
        // contain "+1". For example, "5551234567" and "+15551234567" pass on to isValidPhone,
        // while "+445551234" is refused.
        if (text.matches("[0-9+]+") && (length == 10 || length == 11 || length == 12)
                && (length != 10 || !text.contains("+")) && (length != 11 || !text.contains("+"))
                && (length != 12 || text.contains("+1")) && InputValidator.isValidPhone(text)) {
            // Only a text that passes the checks is added; a caller that gets false keeps the
            // typed text. After adding, a delayed update message is posted and the recipient
            // buttons are rebuilt.
            addRecipient(text);
            sendDelayedUpdate();
            refreshRecipientViews();
            added = true;
        } else {
            added = false;
        }
        return added;
    }

    // Adds the text typed in the recipient editor, without a trailing comma
    void addTypedRecipient() {
        String text = recipientEditor.getText().toString();
        addRecipient(text.endsWith(",") || text.endsWith(", ") ? text.substring(0, text.lastIndexOf(",")) : text);
        recipientEditor.setText("");
        refreshRecipientViews();
    }

    // Discards the current recording so that a new one can be made
    void rerecord() {
        clearStatusPending = true;
        // Player state 2 is the state in which onStateChanged2 shows the pause button; playback is
        // stopped first so the recorder is not reset under a playing file.
        if (player.getState() == 2 && isRecording()) {
            EventTask.isTracing();
            player.stopPlayer2();
            EventTask.isTracing();
        }
        setMoreContactsEnabled(false);
        errorFromFull = false;
        recorder.resetRecording();
    }

    // Method to enable or disable more contacts section
    private void setMoreContactsEnabled(boolean en) {

        if (moreContactsSection != null){
            moreContactsSection.setEnabled(en);
        }
    }
    
    // Method to initiate recipients selection from the list
    private void moreContacts(){
        // The addresses are comma separated; an empty string gives no tokens, and so an empty
        // picker list.
        StringTokenizer st = new StringTokenizer(extrasRecipients, ",");
        Vector contacts = new Vector();
        while (st.hasMoreTokens()) {
            String address = st.nextToken();
            int[] type = new int[1];
            // The type array is an out-parameter of the lookup and is not read here; a found
            // contact supplies the label, otherwise the unknown-sender text is used.
            ContactInfo foundContact = VnoteUtils.lookupContact(address, type);
            FieldHolder fh = new FieldHolder();
            fh.value = address;
            
            if (foundContact != null) {
                fh.label = foundContact.displayName;
            }else{
                fh.label = getResources().getString(R.string.unknown_sender);
            }
            contacts.add(fh);
        }
        
        showRecipientPicker(contacts);
        
    }
    
    // Method to display recipient select dialog
    private void showRecipientPicker(Vector recips) {
        ContactTypeAdapter listAdapter = new ContactTypeAdapter(CM_VnoteRecordForm.this, recips);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CM_VnoteRecordForm.this).setTitle(R.string.dialog_title_contacts)
                .setAdapter(listAdapter, null).setPositiveButton(R.string.dialog_button_ok, new RecipientChooserClickListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, null);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        ListView valueList = dialog.getListView();
        if (valueList != null) {
            // The dialog must already be shown before getListView returns the list; every entry
            // then starts checked, so pressing OK without changes keeps all of them.
            valueList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            for (int i = 0; i < valueList.getCount(); i++) {
                valueList.setItemChecked(i, true);
            }
        }
    }

    // Adds the recipients passed with a voicemsg:// or voicemail:// intent
    private boolean handleSendIntent(Intent intent) {
        boolean handled = false;
        Bundle extras = intent.getExtras();
        Uri data = intent.getData();
        String uriText;
        if (data != null) {
            uriText = data.toString();
        } else {
            uriText = null;
        }
        if (uriText != null && (uriText.equals("voicemsg://") || uriText.equals("voicemail://")) && extras != null) {
            String[] addresses = extras.getStringArray("recipients");
            if (addresses != null) {
                for (int i = 0; i < addresses.length; i++) {
                    addRecipient(addresses[i]);
                }
            }
            refreshRecipientViews();
            handled = true;
        }
        return handled;
    }

    // Comma separated addresses of all recipients of the given type
    private String getAddressesOfType(int type) {
        // Builds the comma list in two passes over every recipient in every group. The first loop
        // finds the first match and stores its address with no leading comma; the index is
        // advanced before the break so the second loop starts after it and prefixes each later
        // match with a comma. Addresses already taken are skipped. For example, a, x, b with a and
        // b of type 1 gives "a,b" for type 1. The result stays null when nothing matches, and the
        // order follows the HashMap's key order.
        int index = 0;
        Vector added = new Vector();
        Vector all = new Vector();
        if (recipientGroups.size() > 0) {
            for (String key : (Set<String>) recipientGroups.keySet()) {
                all.addAll((List) recipientGroups.get(key));
            }
        }
        int size = all.size();
        String result = null;
        for (; index < size; index++) {
            Recipient recipient = (Recipient) all.elementAt(index);
            if (recipient.getType() == type && !VnoteUtils.containsAddress(added, recipient)) {
                added.add(recipient);
                result = ((Recipient) all.elementAt(index)).getAddress();
                index++;
                break;
            }
        }
        for (; index < size; index++) {
            Recipient recipient = (Recipient) all.elementAt(index);
            if (recipient.getType() == type && !VnoteUtils.containsAddress(added, recipient)) {
                added.add(recipient);
                result = result + "," + ((Recipient) all.elementAt(index)).getAddress();
            }
        }
        return result;
    }

    // Method for sending at the right time
    private void sendVnote() {
        String emails;
        String mdns;
        RecentRecipients recent;
        
        // A reply sends to replyToName plus any comma-separated extra recipients from the intent,
        // not to the edited recipient list.
        if (replyVnoteId != 0) {
            if ((extrasRecipients != null) && (extrasRecipients != "")) {
                StringBuffer sendEmails = new StringBuffer();
                StringBuffer sendNumbers = new StringBuffer(VnoteUtils.normalizeAddress(replyToName));
                StringTokenizer st = new StringTokenizer(extrasRecipients, ",");
                while (st.hasMoreTokens()) {
                    String cRecipient = st.nextToken();
                    if (cRecipient.indexOf("@") != -1) {
                        sendEmails.append(",").append(cRecipient);
                    } else {
                        sendNumbers.append(",").append(VnoteUtils.normalizeAddress(cRecipient));
                    }
                }
                            
                if (sendEmails.length() > 0) {
                    emails = sendEmails.substring(1);
                } else {
                    // With no email extras the buffer is empty, so emails is the empty string here
                    // rather than null.
                    emails = sendEmails.toString();
                }
                mdns = sendNumbers.toString();
            } else {
                emails = null;
                mdns = VnoteUtils.normalizeAddress(replyToName);
            }

            final Recipient cRecipient = VnoteUtils.createAddressInfoFromText(replyToName);
            recent = VnoteManager.getInstance().getRecentList();
            recent.addRecipient(cRecipient.getAddress(), false);
            
        } else {
            // For a new message, type 2 recipients go to the email column and type 1 recipients to
            // the number column; either is null when no recipient has that type.
            emails = getAddressesOfType(2);
            mdns = getAddressesOfType(1);

            recent = VnoteManager.getInstance().getRecentList();

            for (int i = 0; i < recipients.size(); ++i) {
                final Recipient cRecipient = (Recipient) recipients.get(i);
                recent.addRecipient(cRecipient.getAddress(), false);
            }
        }
        
        // The recent-recipients list is saved before the draft is updated, so it holds these
        // addresses even if the send below fails.
        recent.saveRecipients();

        ContentValues values = new ContentValues();
        String defaultName = VnoteUtils.getVoicemailNumber();
        values.put("sender_name", PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("preference_from_name", defaultName));
        values.put("recipient_emails", emails);
        values.put("recipient_mdns", mdns);

        if (isRecording()) {
            // set the urgency
            ContentValues msgvalues = new ContentValues();
            // Urgency sets 8192 and privacy adds 0x100 to the status value; with both set the
            // stored status is 8192 | 256 = 8448. The status is written only when more than 1 s
            // was recorded.
            int msgFlags = (urgency ? 8192 : 0);
            msgvalues.put("status", Integer.valueOf(privacy ? msgFlags | 0x100 : msgFlags));
            VnoteUtils.updateVnote(this, draftId, msgvalues);
        }
              
        // Three steps must all succeed in order: the draft gets the sender and addresses, the
        // file's MIME record gets duration and size, then the draft is sent. A failure in either
        // update shows dialog 148, and a failed send shows dialog 101.
        if (VnoteUtils.updateVnote(this, draftId, values)) {
            // The file length is cast to int for the file_size column.
            int size = (int) FileStreams.internalFileLength(recordedFilename);
            values.clear();
            values.put("duration", Integer.valueOf(recordedDuration));
            values.put("file_size", Integer.valueOf(size));
            if (VnoteUtils.updateMimeByName(this, draftId, recordedFilename, values)) {
                boolean sendRetVal = VnoteUtils.sendDraft(this, draftId);
                if (!sendRetVal) {
                    showDialog(101);
                } else {
                    FeatureFlags.getInstance();
                    if (FeatureFlags.isFeatureEnabled(1)) {
                        AnalyticsManager.logSendMessage(Long.valueOf(AnalyticsManager.getSessionId()),"Voice SMS");
                    }
                    vnoteSent = true;
                    String toLabel;

                    if (this.replyVnoteId != 0){
                        // For a reply the label is built from the single recipient made from
                        // replyToName; its name is used, or its address when it has no name.
                        Vector replyRecipients = new Vector();
                        replyRecipients.add(VnoteUtils.createAddressInfoFromText(replyToName));
                        if (replyRecipients.size() > 1) {
                            toLabel = getString(R.string.multiple_recipients);
                        } else if (replyRecipients.size() == 1) {
                            toLabel = ((Recipient) replyRecipients.get(0)).getName();
                            if (toLabel == null) {
                                toLabel = ((Recipient) replyRecipients.get(0)).getAddress();
                            }
                        } else {
                            Logger.logError(Log.ERROR, "Recipients vector holds 0 recipients for reply message.");
                            toLabel = new String();
                        }
                    } else if (recipients.size() > 1) {
                        toLabel = getString(R.string.multiple_recipients);
                    } else if (recipients.size() == 1) {
                        toLabel = ((Recipient) recipients.get(0)).getName();
                        if (toLabel == null) {
                        	toLabel = ((Recipient) recipients.get(0)).getAddress();
                        }
                    } else {
                    	Logger.logError(Log.ERROR, "Recipients vector holds 0 recipients for send message.");
                    	toLabel = new String();
                    }

                    new String();

                    // Counts the messages in directory 1; exactly one shows the sent message with
                    // the recipient label, and more than one shows a warning with the count, e.g.
                    // 3 gives "3 messages". With zero no popup is shown.
                    int pendingCount = VnoteUtils.countVnotesInDir(this, 1);
                    
                    if (pendingCount == 1) {
                        String message = String.format(getString(R.string.dialog_message_send_vnote), toLabel);
                        
                        shareHandler.showMessage(this,message);
                        shareHandler.showAtDefault();
                    } else if (pendingCount > 1) {
                        String cntStr = String.format("%d messages", Integer.valueOf(pendingCount));
                        String message = String.format(getString(R.string.dialog_message_vnote_error_pending_warning), cntStr);
                        shareHandler.showMessage(this,message);
                        shareHandler.showAtDefault();
                    }

                    finish();
                    Logger.logInfo(Log.ERROR, "Sending vnote to mdn: %s email: %s ", mdns, emails);
                }
            } else {
                showDialog(148);
                Logger.logError(Log.ERROR, "MIME update failed");
            }
        } else {
            showDialog(148);
            Logger.logError(Log.ERROR, "vnote update failed");
        }
    }

    // Method to update button state based on current recorder state
    private void updateButtonStates() {
        // Recorder state 11 is the state in which onStateChanged shows the recording status. The
        // branches are checked in priority order: full storage, then a voice call, then a usable
        // recording that is not being recorded; anything else disables both buttons.
        boolean recording = recorder != null && recorder.getState() == 11;
        if (errorFromFull) {
            this.sendButton.setEnabled(false);
            this.shareButton.setEnabled(false);
            statusText.setText(R.string.dialog_message_vnote_error_record_out_of_memory);
        } else if (VnoteManager.isUserInVoiceCall()) {
            this.sendButton.setEnabled(false);
            this.shareButton.setEnabled(false);
            statusText.setText(R.string.cannot_operate_during_voice_call);
        } else if (hasEnoughRecording() && !recording) {
            sendButton.setEnabled(true);
            // Sharing hands over the file with no recipients, so the share button is enabled only
            // while the recipient list is empty.
            if (recipients.size() > 0) {
                shareButton.setEnabled(false);
            } else {
                shareButton.setEnabled(true);
            }
            
            // The status reads ready-to-share only for a new message with no recipients; a reply
            // or a message with recipients reads ready-to-send.
            int rMsg = recipients.size() <= 0 && (replyVnoteId==0) ? R.string.rec_ready_to_share
                    : R.string.rec_ready_to_send;
            statusText.setText(rMsg);
            
        } else {
            sendButton.setEnabled(false);
            shareButton.setEnabled(false);
        }
    }

    private void updateSaveButton() {
        // Used in greeting mode, where a single save button replaces send and share.
        if (!errorFromFull && hasEnoughRecording()) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    // Method to make sure everything is ready for vnote recording
    private void onSendPressed() {
        // The checks run in order, and the first one that fails stops the send. During a voice
        // call nothing happens. A recording of 1 s or less shows dialog 2. A new message with no
        // recipients focuses the recipient field and raises the keyboard. A missing sender name
        // opens the sender-name dialog 4.
        if (VnoteManager.isUserInVoiceCall()) {
            return;
        }
        if (!hasEnoughRecording()) {
            showDialog(2);
            return; // Don't allow sending empty vnotes
        }
        
        if (replyVnoteId == 0 && recipients.size() == 0) {
        		recipientEditor.requestFocus();
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		// From Ice Cream Sandwich on an implicit request is made; older releases use a
        		// forced show.
        		if  (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        			imm.showSoftInput(recipientEditor, InputMethodManager.SHOW_IMPLICIT);
        		} else {
        			imm.showSoftInput(recipientEditor, InputMethodManager.SHOW_FORCED);
        		}
            return; // Can't send to an empty list of recipients
        }

        String myName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("preference_from_name", null);
        if (myName == null || myName.length() == 0) {
            showDialog(4);
            return;
        }
        sendVnote();
    }// End OnSendPressed

    // Method to make sure everything is ready for sharing the vnote file
    private void onSharePressed() {
        if (VnoteManager.isUserInVoiceCall()) {
            return;
        }
        // Same checks as onSendPressed apart from recipients, which sharing does not need; success
        // opens the share-target chooser, dialog 17.
        if (!hasEnoughRecording()) {
            showDialog(2);
            return; // Don't allow sending empty vnotes
        }

        String myName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("preference_from_name", null);
        if (myName == null || myName.length() == 0) {
            showDialog(4);
            return;
        }
        showDialog(17);
    } // End onSharePressed

    private boolean hasEnoughRecording() {
        // A recording must be longer than 1000 ms; exactly one second still counts as empty.
        // isRecording applies the same test.
        return recordedDuration > 1000;
    }

    private void resetToIdle() {
        // Returns the form to the empty state in which the record button is available.
        if (wakeLock != null) {
            Logger.logDebug(Log.ERROR, "mWakeLock.release()");
            wakeLock.release();
        }

        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        playTimeText.setVisibility(View.INVISIBLE);
        recordTimeText.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        setSpeakerOn(false);
        stopButton.setEnabled(false);
        recordButton.setEnabled(true);
        rerecordButton.setEnabled(false);
        updateMaxTimeText();
        // The duration is zeroed before the time texts are redrawn, so the record time reads zero
        // over the maximum and the seek bar's maximum becomes 0.
        recordedDuration = 0;
        updateRecordTime();
        updateProgressMax();
        updatePlayProgress();
        if (isVnoteMode) {
            // After a rerecord the status is blanked once instead of showing the hint, and the
            // flag is cleared so later resets show the hint again.
            if (!clearStatusPending) {
                statusText.setText(R.string.rec_tap_to_record);
            } else {
                statusText.setText("");
                clearStatusPending = false;
            }
            updateButtonStates();
        } else {
            updateSaveButton();
            reviewButton.setVisibility(View.INVISIBLE);
            rerecordButton.setVisibility(View.INVISIBLE);
            greetingStopButton.setVisibility(View.INVISIBLE);
        }
        seekBar.setVisibility(View.INVISIBLE);
        playIconDivider.setVisibility(View.INVISIBLE);
        speakerDivider.setVisibility(View.INVISIBLE);

        // invalidateOptionsMenu makes onPrepareOptionsMenu re-evaluate which action bar items are
        // enabled; older releases rely on the on-screen buttons instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            invalidateOptionsMenu();
        }
    }

    private void showPlaybackState() {
        if (wakeLock != null) {
            Logger.logDebug(Log.ERROR, "mWakeLock.release()");
            wakeLock.release();
        }
        playButton.setVisibility(View.VISIBLE);
        playTimeText.setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        setSpeakerOn(true);
        stopButton.setEnabled(false);
        recordButton.setEnabled(false);
        rerecordButton.setEnabled(true);
        updateMaxTimeText();
        // The recorder's elapsed time becomes the playable duration, so the seek bar maximum set
        // just after matches the recorded length.
        recordedDuration = recorder.getElapsed();
        updateRecordTime();
        updateProgressMax();
        updatePlayProgress();
        if (isVnoteMode) {
            updateButtonStates();
        } else {
            updateSaveButton();
            reviewButton.setVisibility(View.INVISIBLE);
            rerecordButton.setVisibility(View.INVISIBLE);
            greetingStopButton.setVisibility(View.INVISIBLE);
        }
        seekBar.setVisibility(View.VISIBLE);
        playIconDivider.setVisibility(View.VISIBLE);
        speakerDivider.setVisibility(View.VISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            invalidateOptionsMenu();
        }
    }

    private void startRecording() {
        EventTask.isTracing();

        // The draft message is created lazily on the first recording. Without outbox space dialog
        // 9 is shown and nothing is recorded. A reply draft carries replyToGuid; a new draft whose
        // result code is 11 shows dialog 148 instead.
        if (draftId == 0) {
            if (!VnoteUtils.hasLineSpace()) {
                showDialog(9);
                EventTask.isTracing();
                return;
            }
            IntHolder result = new IntHolder();
            
            String myName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
            .getString("preference_from_name", null);
            
            if (replyVnoteId != 0) {
                draftId = VnoteUtils.createVnote(this, myName, "", "", replyToGuid, "", result);
            } else {
                draftId = VnoteUtils.createVnote(this, myName, "", "", "", "", result);
                if (result.value == 11) {
                    showDialog(148);
                    EventTask.isTracing();
                    return;
                }
            }
        }

        // The file name is derived from the draft id once. Its MIME record must be saved before
        // recording; if that save fails an error dialog is shown and recording does not start. A
        // draft id of 0 or less, such as a failed creation, leaves no file name, and the method
        // logs and returns.
        if (recordedFilename == null) {
            if (draftId > 0) {
                recordedFilename = VnoteUtils.buildFileName(draftId, 18); // full name with ext
                if (!VnoteUtils.saveMimeInfo(this, draftId, recordedFilename, 18, 0, 0)) {
                    VnoteUtils.showMessageDialog(getString(R.string.dialog_message_error_creating_msg), this);
                    EventTask.isTracing();
                    return;
                }
            } else {
                Logger.logError(Log.ERROR, "filename could not be generated");
                EventTask.isTracing();
                return;
            }
        }
        if (recordedFilename != null) {
            errorFromFull = false;
            // Errors from an earlier recording are cleared, and recording starts with the same
            // file and the form's time limit; the extra-contacts section is disabled while
            // recording.
            recorder.startRecording(recordedFilename, 1, RECORD_MAX_TIME_MS);
            setMoreContactsEnabled(false);
            EventTask.isTracing();
        } else {
            Logger.logError(Log.ERROR, "No filename yet ");
            EventTask.isTracing();
        }

    }

    private void stopPlayback() {
        // Pauses the recorder, which ends the current take, and turns the extra-contacts section
        // back on.
        setMoreContactsEnabled(true);
        recorder.pauseRecording();
    }

    private void playRecording() {
        // Plays only when more than 1 s was recorded; a player still in state 0 is first given the
        // file, then playback starts.
        if (isRecording()) {
            if (player.getState() == 0) {
                player.play(null, recordedFilename, 1);
            }
            player.startPlayer2();
        }
    }

    private void setSpeakerOn(boolean val) {
        // After storing the flag, the speaker button visibility is recomputed from the player's
        // current earpiece and speakerphone state, with false so that no connection popup is
        // shown.
        speakerOn = val;
        onAudioStateChanged(player.isEarpieceOn(), player.isSpeakerphoneOn(), false);
    }

    private void updateRecordTime() {
        recordTimeText.setText(DateUtil.formatDuration(recordedDuration) + " / "
                + DateUtil.formatDuration(RECORD_MAX_TIME_MS));
    }

    private void updateMaxTimeText() {
        // Shows the maximum on both sides of the slash while recording begins; onRecordingProgress
        // then replaces the left side through updateRecordTime.
        recordTimeText.setText(DateUtil.formatDuration(RECORD_MAX_TIME_MS) + " / "
                + DateUtil.formatDuration(RECORD_MAX_TIME_MS));
    }

    private void updateProgressMax() {
        // The seek bar runs from 0 to the recorded length in milliseconds, and the play time text
        // counts down the remainder; for example, a 30000 ms note at position 12000 shows 18000
        // ms.
        seekBar.setMax(recordedDuration);
        playTimeText.setText(DateUtil.formatDuration(recordedDuration - playbackPosition));
    }

    private void updatePlayProgress() {
        // The seek bar updates based on either seeks or playback updates.
        if (!draggingSeekBar) {
            playTimeText.setText(DateUtil.formatDuration(recordedDuration - playbackPosition));
            seekBar.setProgress(playbackPosition);
        }
    }

    private void updateTitle() {
        String title;
        if (replyVnoteId != 0) {
            title = getString(R.string.title_vnotes_record_form_reply);
        } else {
            title = getString(R.string.title_vnotes_record_form);
        }
        setTitle(title);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().setTitle(title);
        }
    }

    // Pending greeting-saved message
    private void cancelPendingSave() {
        // Removing the pending code 4 message stops the greeting-saved step from running after the
        // form is paused or destroyed.
        if (uiHandler != null && uiHandler.hasMessages(4)) {
            uiHandler.removeMessages(4);
        }
    }

    final void sendDelayedUpdate() {
        Message message = uiHandler.obtainMessage();
        message.what = 10;
        uiHandler.sendMessageDelayed(message, 200L);
    }

    /*
     * Update the UI based on new orientation
     */
    private void updateLayout(int newOrientation) {
        // setContentView creates new views, so every view field and listener is looked up and set
        // again below; callers must update recipient views and texts afterwards.
        orientation = newOrientation;
        int layoutId = isVnoteMode ? R.layout.vnotes_record_form : R.layout.vnotes_record_greeting_form;
        setContentView(layoutId);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // From Ice Cream Sandwich on, the in-layout header and bottom buttons are hidden
            // because the custom action bar and the options menu take their place.
            findViewById(R.id.record_header).setVisibility(View.GONE);
            findViewById(R.id.bottomButtonSection).setVisibility(View.GONE);
            // Inflate your custom layout
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            getActionBar().setCustomView(R.layout.custom_action_bar);
            View upBtn = getActionBar().getCustomView().findViewById(R.id.custom_up_button);
            upBtn.setOnClickListener(new RecordFormClickListener(this));

            String subtitle = replyVnoteId != 0 ? getString(R.string.title_vnotes_record_form_reply)
                    : getString(R.string.title_vnotes_record_form);

            TextView title = (TextView)getActionBar().getCustomView().findViewById(R.id.customActionTitle);
            title.setText(subtitle);
        }

        recordButton = (Button) findViewById(R.id.recButton);
        recordButton.setOnClickListener(this);

        stopButton = (Button) findViewById(R.id.stopButton);
        stopButton.setOnClickListener(this);

        playButton = (ImageButton) findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        pauseButton.setOnClickListener(this);

        speakerOnButton = (ImageButton) findViewById(R.id.speakerBtnOn);
        speakerOnButton.setOnClickListener(this);

        speakerOffButton = (ImageButton) findViewById(R.id.speakerBtnOff);
        speakerOffButton.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.seekBarYellow);
        seekBar.setOnSeekBarChangeListener(this);
        playIconDivider = findViewById(R.id.playicon_divider);
        speakerDivider = findViewById(R.id.speaker_divider);

        playTimeText = (TextView) findViewById(R.id.playTimeText);
        recordTimeText = (TextView) findViewById(R.id.recordTimeText);
        statusText = (TextView) findViewById(R.id.statusText);
        headerText = (TextView) findViewById(R.id.record_header);
        rerecordButton = (Button) findViewById(R.id.rerecordButton);
        rerecordButton.setOnClickListener(this);

        moreContactsSection = (RelativeLayout) findViewById(R.id.moreContactsSection);

        if (isVnoteMode) {
            sendButton = (Button) findViewById(R.id.sendButton);
            sendButton.setOnClickListener(this);
            shareButton = (Button) findViewById(R.id.shareButton);
            shareButton.setOnClickListener(this);
        } else {
            saveButton = (Button) findViewById(R.id.saveButton);
            saveButton.setOnClickListener(this);

            greetingSummaryText = (TextView) findViewById(R.id.recordGreetingSummary);
            String greetingSet = "";
            // Greeting type 201 uses the name-greeting text and every other type uses the
            // unavailable-greeting text, both filled in with the formatted voicemail number.
            if (greetingType == 201) {
                greetingSet = String.format(CM_VnoteRecordForm.this.getString(R.string.preference_greeting_name_text),
                        VnoteUtils.formatPhoneNumber(VnoteUtils.getVoicemailNumber()));
            } else {
                greetingSet = String.format(CM_VnoteRecordForm.this.getString(R.string.preference_greeting_unavailable_text),
                        VnoteUtils.formatPhoneNumber(VnoteUtils.getVoicemailNumber()));
            }

            greetingSummaryText.setText(greetingSet);
            reviewButton = (Button) findViewById(R.id.reviewButton);
            reviewButton.setOnClickListener(this);
            // The greeting layout has only one stop button id, so greetingStopButton and
            // stopButton refer to the same view here.
            greetingStopButton = (Button) findViewById(R.id.stopButton);
            greetingStopButton.setOnClickListener(this);
        }
        
        // A reply shows the person being answered instead of the recipient editor. With no
        // matching contact, the formatted number becomes the name and the separate number line is
        // hidden, because its text stays empty.
        if (replyVnoteId != 0) {
            int[] type = new int[1];
            ContactInfo entry = VnoteUtils.lookupContact(replyToName, type);
            String receipientName = "";
            String receipientNumber = "";

            if (entry == null) {
            	receipientName = VnoteUtils.formatPhoneNumber(replyToName);
            } else {
                receipientName = VnoteUtils.getContactName(entry);
                receipientNumber = VnoteUtils.formatPhoneNumber(replyToName);
            }

            Context applicationContext = getApplicationContext();
            VnoteManager.getInstance();
            Bitmap picture = VnoteUtils.getContactAvatar(applicationContext, entry, false,
                    VnoteManager.getResourceIdAttr(this, 91, R.drawable.user_avatar),
                    VoicemailMessageType.REGULARVOICEMAIL_MESSAGE_TYPE.code);
            ImageView photoView = (ImageView) findViewById(R.id.photo);
            if (picture != null) {
                photoView.setImageBitmap(picture);
            }
            headerText.setText(getString(R.string.title_vnotes_record_form_reply));

            shareButton.setVisibility(View.GONE);

            TextView nameText = (TextView) findViewById(R.id.replyToNameText);
            nameText.setText(receipientName);
            TextView phoneText = (TextView) findViewById(R.id.replyToPhoneText);
            phoneText.setText(receipientNumber);
            
            if (receipientNumber.equals("")){
                phoneText.setVisibility(View.GONE);
            }
            RelativeLayout section = (RelativeLayout) findViewById(R.id.replyLayout);
            section.setVisibility(View.VISIBLE);

            RelativeLayout recipientSection = (RelativeLayout) findViewById(R.id.recipientSection);
            recipientSection.setVisibility(View.GONE);
        }

        recipientScroll = (ScrollView) findViewById(R.id.scroll);
        addressesSection = (LinearLayout) findViewById(R.id.addressesSection);

        addressBookButton = (ImageView) findViewById(R.id.addressbook);
        addressBookButton.setOnClickListener(this);
        recipientEditor = (CM_RecipientEditor) findViewById(R.id.recipientEdit);
        recipientEditor.requestFocus();

        // From Jelly Bean MR1 on, Enter comes through an editor action with a "Return" label;
        // older releases listen for the key directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            recipientEditor.setImeActionLabel("Return", KeyEvent.KEYCODE_ENTER);
            recipientEditor.setOnEditorActionListener(new VnoteEnterEditorListener(this));
        } else {
            recipientEditor.setOnKeyListener(new VnoteEnterKeyListener(this));
        }

        recipientWatchedEditor = (CM_RecipientEditor) findViewById(R.id.recipientEdit);
        recipientWatchedEditor.setAdapter(new RecipientSuggestionAdapter(this));
        recipientWatchedEditor.addTextChangedListener(recipientWatcher);
        
        updateMoreContacts();
    }

    final void confirmExit() {
        // With a usable recording the discard dialog 12 is shown and the recorder is paused while
        // it is open; otherwise any popup is closed and the form finishes, so onDestroy deletes
        // the unsent draft.
        if (hasEnoughRecording()) {
            showDialog(12);
            stopPlayback();
        } else {
            if (shareHandler.isVisible()) {
                shareHandler.cancel();
            }
            finish();
        }
    }

    @Override
    public final int getCurrentIndex() {
        // Lets the player read the position the user last chose on the seek bar.
        return playbackPosition;
    }

    @Override
    public final void onAddressSelected(String address) {
        addRecipient(address);
        recipientEditor.setText("");
        refreshRecipientViews();
    }

    @Override
    public final void setScreenState(boolean screenOn) {

    }

    @Override
    public final void onAudioStateChanged(boolean bluetoothSupported, boolean bluetoothAvailable, boolean bluetoothConnected) {
        // When the first flag is true the speaker-on button is shown only while speakerOn is set,
        // and the second flag enables it. Otherwise the speaker-off button follows speakerOn. The
        // third flag only controls the connection popup.
        if (bluetoothSupported) {
            speakerOnButton.setVisibility(speakerOn ? View.VISIBLE : View.GONE);
            speakerOffButton.setVisibility(View.GONE);
            speakerOnButton.setEnabled(bluetoothAvailable);
        } else {
            speakerOnButton.setVisibility(View.GONE);
            speakerOffButton.setVisibility(speakerOn ? View.VISIBLE : View.GONE);
        }
        if (bluetoothConnected) {
            final String popupTitle = getString(R.string.app_name);
            final String popupMessage = getString(R.string.dialog_message_bluetooth_connected);
            getApplicationContext();
            shareHandler.setContent(popupTitle, popupMessage);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                shareHandler.showAtDefault();
            } else {
                // Before Ice Cream Sandwich the popup shows at the height of the bottom button
                // section, above it.
                View bottomSection = findViewById(R.id.bottomButtonSection);
                int popHeight = bottomSection.getHeight();
                shareHandler.showAt(popHeight);
            }
        }
    }

    @Override
    public final void setPlayPosition(int pos) {
        // Positions past the end are clamped; with a 30000 ms recording a reported 31000 becomes
        // 30000.
        playbackPosition = pos > recordedDuration ? recordedDuration : pos;
        updatePlayProgress();
    }

    public final void updateMoreContacts(){
        // The extra recipients from the intent are counted by comma-separated tokens, and the
        // count is joined to the singular or plural text; "a,b" gives 2 followed by the plural
        // text. An empty string hides the section.
        if (!TextUtils.isEmpty(extrasRecipients)) {
            moreContactsSection.setOnClickListener(this);
            moreContactsText = (TextView) findViewById(R.id.moreContactsText);
            moreContactsSection.setVisibility(View.VISIBLE);
            StringTokenizer st = new StringTokenizer(extrasRecipients, ",");
            int morContacts  = st.countTokens();
            
            String more = "";
            if (morContacts>1){
                more = getResources().getString(R.string.more_contacts_plural);
            }else{
                more = getResources().getString(R.string.more_contacts);
            }
            
            moreContactsText.setText(morContacts + more);
        } else {
            moreContactsSection.setVisibility(View.GONE);
        }
    }
    
    @Override
    public final void onPlaybackError(int errorCode) {
        // Error code 0 moves the position and the seek bar back to the start; other codes are
        // ignored here.
        if (errorCode == 0) {
            playbackPosition = 0;
            seekBar.setProgress(playbackPosition);
        }
    }

    // raw address can be either email or phone
    protected final void addRecipient(String addresstext) {
        // Empty text and addresses already in the list are ignored silently; an address parsed as
        // type 0 is refused with dialog 18 and added nowhere.
        if (addresstext.length() != 0) {
            Recipient recip = VnoteUtils.createAddressInfoFromText(addresstext);

            if (!VnoteUtils.containsAddress(recipients, recip)) {
                // Don't let invalid addresses into the list
                if (recip.getType() == 0) {
                    showDialog(18);
                } else {
                    recipients.add(recip);
                    // recipientGroups is keyed by display name; a later recipient with a name
                    // already present (unnamed numbers share the null name) joins its group.
                    // Removing a recipient in onClick takes it out of its group and drops the
                    // group once it is empty.
                    if (!recipientGroups.containsKey(recip.getName())) {
                        Vector group = new Vector();
                        group.add(recip);
                        recipientGroups.put(recip.getName(), group);
                    } else {
                        ((List) recipientGroups.get(recip.getName())).add(recip);
                    }
                }
            }
        }
    }

    @Override
    public final void onStateChanged2(int state) {
        // Player states: 0 resets to the empty form, 1 shows the recorded note ready to play, 2 is
        // playing with the pause button, 3 is paused with the play button, and 4 only hides the
        // greeting review button.
        switch (state) {
        case 0:
            resetToIdle();
            break;
        case 1:
            showPlaybackState();
            break;
        case 2:
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            setSpeakerOn(true);
            recordButton.setEnabled(false);
            stopButton.setEnabled(false);
            if (!isVnoteMode) {
                reviewButton.setVisibility(View.INVISIBLE);
                rerecordButton.setVisibility(View.INVISIBLE);
                greetingStopButton.setVisibility(View.INVISIBLE);
            }
            updatePlayProgress();
            seekBar.setVisibility(View.VISIBLE);
            playIconDivider.setVisibility(View.VISIBLE);
            speakerDivider.setVisibility(View.VISIBLE);
            break;
        case 3:
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            updatePlayProgress();
            break;
        case 4:
            if (!isVnoteMode) {
                reviewButton.setVisibility(View.INVISIBLE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Whether a recording exists.
     * 
     */
    @Override
    public final boolean isRecording() {
        // <=1s treated as a trivial, aka non-existent, recording.
        return recordedDuration > 1000;
    }

    /**
     * Rebuild the displayed list of addresses..
     */
    protected final void refreshRecipientViews() {
        
        // The rows are rebuilt from scratch, and ids restart at 1000 and 2000, so button ids
        // always match the current list order.
        addressesSection.removeAllViews();
        recipientScroll.setVisibility(View.VISIBLE);

        nextButtonId = 1000;
        nextLayoutId = 2000;
        int numAddresses = recipients.size();
        float px = getResources().getDisplayMetrics().density;

        // Walks the list backward two recipients per row, with the extra decrement inside the
        // loop, so the newest recipient comes first. The first button in a row gets the next id,
        // so with A, B, C the buttons are C = 1000 and B = 1001 in row one, and A = 1002 in row
        // two; onClick reverses this mapping.
        for (int index = numAddresses - 1; index >= 0; --index) {

            LinearLayout row = new LinearLayout(this);
            row.setId(nextLayoutId);
            row.setOrientation(LinearLayout.HORIZONTAL);
            nextLayoutId++;

            Recipient recipient = (Recipient) recipients.elementAt(index);

            Button addressButton = new Button(this);
            addressButton.setOnClickListener(this);
            addressButton.setId(nextButtonId);
            nextButtonId++;
            VnoteManager.getInstance();
            addressButton.setBackgroundResource(VnoteManager.getResourceIdAttr(this, 114, R.drawable.small_button_bg));
            addressButton.setText(recipient.hasName() ? recipient.getName() : recipient.getAddress());
            Resources resources = getResources();
            VnoteManager.getInstance();
            addressButton.setTextColor(resources.getColor(VnoteManager.getResourceIdAttr(this, 121, R.color.gray)));
            addressButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            addressButton.setSingleLine(true);
            addressButton.setEllipsize(TextUtils.TruncateAt.END);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.weight = 1;
            param.rightMargin = (int) (5.0F * px);
            param.bottomMargin = (int) (5.0F * px);

            row.addView(addressButton, param);

            --index;
            if (index >= 0) {
                recipient = (Recipient) recipients.elementAt(index);

                addressButton = new Button(this);
                addressButton.setOnClickListener(this);
                addressButton.setId(nextButtonId);
                nextButtonId++;
                VnoteManager.getInstance();
                addressButton.setBackgroundResource(VnoteManager.getResourceIdAttr(
                        this, 114, R.drawable.small_button_bg));
                addressButton.setText(recipient.hasName() ? recipient.getName() : recipient.getAddress());
                VnoteManager.getInstance();
                addressButton.setTextColor(resources.getColor(VnoteManager.getResourceIdAttr(this, 121, R.color.gray)));
                addressButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                addressButton.setSingleLine(true);
                addressButton.setEllipsize(TextUtils.TruncateAt.END);

                LinearLayout.LayoutParams secondParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                secondParam.weight = 1;
                secondParam.rightMargin = (int) (5.0F * px);
                secondParam.bottomMargin = (int) (5.0F * px);

                row.addView(addressButton, secondParam);
            } else {

                // With an odd count the last row gets an empty weighted spacer, so the lone button
                // keeps half the width instead of stretching.
                TextView spacer = new TextView(this);

                LinearLayout.LayoutParams spacerParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                spacerParam.weight = 1;
                spacerParam.rightMargin = (int) (3.0F * px);

                row.addView(spacer, spacerParam);
            }
            addressesSection.addView(row);
        }

        // Recorder state 12 is the stopped, recorded state, in which the status says share when
        // nobody is listed and send otherwise.
        if (recipients.size() <= 0) {
            recipientScroll.setVisibility(View.GONE);
            if (recorder.getState() == 12) {
                statusText.setText(R.string.rec_ready_to_share);
            }
        } else {
            float density = getResources().getDisplayMetrics().density;
            int screenSize = getResources().getDisplayMetrics().densityDpi;

            RelativeLayout.LayoutParams resizeBottomMarginB;

            // More than four recipients, or a 120 dpi screen, gives the scroll area a fixed height
            // of 120 dp, or 55 dp at 120 dpi, so the list scrolls instead of pushing the controls
            // off screen; otherwise it wraps its content.
            if ((recipients.size() > 4 || screenSize == 120)) {
                int minHeight = screenSize == 120 ? (int) (density * 55.0F) : (int) (density * 120.0F);
                resizeBottomMarginB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, minHeight);
            } else {
                resizeBottomMarginB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            resizeBottomMarginB.addRule(RelativeLayout.BELOW, R.id.addressbook_area);
            recipientScroll.setLayoutParams(resizeBottomMarginB);
            if (recorder.getState() == 12) {
                statusText.setText(R.string.rec_ready_to_send);
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            invalidateOptionsMenu();
        } else {
            updateButtonStates();
        }
    }

    @Override
    public final void onResult2(int action) {
        // Action 0 continues the send flow: a new message with no recipients opens the share
        // chooser, otherwise the note is sent. Action 1 shows the name-length warning, dialog 5.
        // Action 2 reruns onResume and removes the sender-name dialog.
        switch (action) {
        case 0:
            if (replyVnoteId == 0 && recipients.size() <= 0) {
                showDialog(17);
                break;
            }

            sendVnote();
            break;

        case 1:
            showDialog(5);
            break;

        case 2:
            onResume();
            removeDialog(4);
            break;

        default:
            break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the player is hiding the activity, touches are swallowed by returning true without
        // dispatching; an exception is logged and the event is also reported as handled.
        boolean result = true;
        try {
            if (!this.player.isHidingActivity()) {
                result = super.dispatchTouchEvent(event);
            }
        } catch (Exception ex) {
            Logger.logInfo(Log.ERROR, ex.getMessage());
        }
        return result;
    }

    @Override
    public final void onRecordingError(int code) {
        switch (code) {
        case 1:
            errorFromFull = true;
            break;
        default:
            break;
        }
    }

    @Override
    public final void onRecordingProgress(int milliseconds) {
        // Progress is clamped to the time limit; after 1 s the stop button and, in greeting mode,
        // the save button are re-evaluated, but only if currently disabled.
        recordedDuration = milliseconds > RECORD_MAX_TIME_MS ? RECORD_MAX_TIME_MS : milliseconds;
        updateRecordTime();
        if (recordedDuration > 1000) {
            if ((stopButton != null) && !stopButton.isEnabled()) {

                if (hasEnoughRecording()) {
                    stopButton.setEnabled(true);
                } else {
                    stopButton.setEnabled(false);
                }
            }

            if ((saveButton != null) && !saveButton.isEnabled()) {
                updateSaveButton();
            }
        }
    }

    @Override
    public final void onStateChanged(int state) {
        // Recorder states: 10 resets to empty, 11 is recording, 12 is stopped with a recording, 13
        // shows the recording controls with everything disabled, and 14 ends recording and
        // re-evaluates the buttons.
        switch (state) {
        case 10:
            resetToIdle();
            break;
        case 11:

            // The screen is kept on only while recording, and the play position restarts at 0 for
            // the new take.
            if (wakeLock != null) {
                Logger.logDebug(Log.ERROR, "mWakeLock.acquire()");
                wakeLock.acquire();
            }
            playbackPosition = 0;
            playTimeText.setVisibility(View.INVISIBLE);
            recordTimeText.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            setSpeakerOn(false);
            recordButton.setEnabled(false);

            if (!isVnoteMode) {
                reviewButton.setVisibility(View.INVISIBLE);
                rerecordButton.setVisibility(View.INVISIBLE);
                greetingStopButton.setVisibility(View.INVISIBLE);
            }

            if (hasEnoughRecording()) {
                stopButton.setEnabled(true);
            }
            seekBar.setVisibility(View.INVISIBLE);
            playIconDivider.setVisibility(View.INVISIBLE);
            speakerDivider.setVisibility(View.INVISIBLE);

            updateMaxTimeText();
            statusText.setText(R.string.recording);
            recordedDuration = recorder.getElapsed();
            updateRecordTime();
            break;

        case 12:
            showPlaybackState();
            break;

        case 13:
            playTimeText.setVisibility(View.INVISIBLE);
            recordTimeText.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            setSpeakerOn(false);
            stopButton.setEnabled(false);
            recordButton.setEnabled(false);
            updateMaxTimeText();
            updateRecordTime();
            if (isVnoteMode) {
                updateButtonStates();
            } else {
                updateSaveButton();
                reviewButton.setVisibility(View.INVISIBLE);
                rerecordButton.setVisibility(View.INVISIBLE);
                greetingStopButton.setVisibility(View.INVISIBLE);
            }
            seekBar.setVisibility(View.INVISIBLE);
            playIconDivider.setVisibility(View.INVISIBLE);
            speakerDivider.setVisibility(View.INVISIBLE);
            break;

        case 14:

            if (wakeLock != null) {
                Logger.logDebug(Log.ERROR, "mWakeLock.release()");
                wakeLock.release();
            }
            stopButton.setVisibility(View.GONE);
            stopButton.setEnabled(false);
            recordButton.setEnabled(false);

            if (isVnoteMode) {
                // During a voice call the playback controls are hidden and a disabled record
                // button is shown instead, so nothing can be played or recorded until the call
                // ends.
                if (VnoteManager.isUserInVoiceCall()) {
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    seekBar.setVisibility(View.INVISIBLE);
                    playIconDivider.setVisibility(View.VISIBLE);
                    speakerDivider.setVisibility(View.VISIBLE);
                    playTimeText.setVisibility(View.INVISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    recordButton.setEnabled(false);
                    recordTimeText.setVisibility(View.VISIBLE);
                    updateMaxTimeText();
                    updateRecordTime();
                    rerecordButton.setEnabled(false);
                }
                updateButtonStates();
            } else {
                updateSaveButton();
                rerecordButton.setVisibility(View.INVISIBLE);
                greetingStopButton.setVisibility(View.INVISIBLE);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the contact picker started from the address book button; a cancelled pick
        // returns no data and is ignored.
        switch (requestCode) {
        case 1:
            if (data == null) {
                return;
            }

            ContactLookupResult details = VnoteUtils.getContactDetails(this, data.getData());

            if (details != null) {
                int numEMails = 0;
                if (details.attachments != null) {
                    numEMails = details.attachments.size();
                }

                int numNumbers = 0;
                if (details.entries != null) {
                    numNumbers = details.entries.size();
                }

                if (numEMails == 0 && numNumbers == 0) {
                    VnoteUtils.showToast(this, getString(R.string.no_contact_entries_found));
                    break;
                }

                // A contact with exactly one email or number is added directly without a dialog.
                if (numEMails + numNumbers == 1) {
                    String resAddress = null;
                    if (numEMails == 1) {
                        resAddress = ((FieldHolder) details.attachments.get(0)).value;
                    } else if (numNumbers == 1) {
                        resAddress = ((FieldHolder) details.entries.get(0)).value;
                    }
                    addRecipient(resAddress);
                    refreshRecipientViews();
                    break;
                }

                String nameHeader = !TextUtils.isEmpty(details.title) ? details.title : getString(R.string.unknown_sender);

                // Several addresses are offered in a multi-choice list that starts with nothing
                // checked, unlike showRecipientPicker, which checks every entry.
                Vector allValues = VnoteUtils.flattenContacts(details);
                ContactTypeAdapter listAdapter = new ContactTypeAdapter(this, allValues);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setTitle(nameHeader).setAdapter(listAdapter, null)
                        .setPositiveButton(R.string.dialog_button_ok, new MultiRecipientClickListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null);

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();

                if (dialog.getListView() != null) {
                    dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup is closed first; otherwise the form finishes without the discard
        // confirmation that confirmExit gives.
        if (shareHandler.isVisible()) {
            shareHandler.cancel();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        
        // While the player is hiding the activity, every click is ignored.
        boolean isListenSate = player.isHidingActivity();
        if (isListenSate) {
            return;
        } else if (view == recordButton) {
            startRecording();
        } else if (view == rerecordButton) {
            showDialog(16);
        } else if (view == playButton) {
            playRecording();
        } else if (view == pauseButton) {
            player.pausePlayer2(false, true);
        } else if (view == reviewButton) {
            playRecording();
        } else if (view == stopButton || view == greetingStopButton) {
            // The status text is set before the recorder is paused: ready-to-share for a new
            // message with no recipients, ready-to-send otherwise.
            statusText.setText((replyVnoteId == 0) && (recipients.size() <= 0) ? R.string.rec_ready_to_share
                    : R.string.rec_ready_to_send);
            stopPlayback();
        } else if (view == speakerOnButton || view == speakerOffButton) {
            player.toggleSpeakerphone();
        } else if (view == shareButton) {
            onSharePressed();
        } else if (view == sendButton) {
            onSendPressed();
        } else if (view == moreContactsSection) {
        	moreContacts();
        } else if (view == saveButton) {
            // A greeting is posted only when more than 1 s was recorded; the saved dialog 15 is
            // shown and message 4 is queued for 2 s later.
            if (isRecording()) {
                VnoteManager.sendPostGreetRequest(recordedFilename, greetingType);
                showDialog(15);
                Message m = uiHandler.obtainMessage();
                m.what = 4;
                uiHandler.sendMessageDelayed(m, 2000L);
            }
        } else if (view == addressBookButton) {

        	// The keyboard is hidden before the contact picker opens; its result comes back
        	// through onActivityResult with request 1.
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	View currentView = getCurrentFocus();
        	if (currentView != null) {
        		imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	}
        	Intent i = new Intent(Intent.ACTION_PICK, Uri.parse(ContactsContract.Contacts.CONTENT_URI.toString()));
        	startActivityForResult(i, 1);
        } else {
            // Any other view with an id from 1000 up to the last one given out is a recipient
            // button. The id maps back to the list index as size - (id - 1000) - 1; with three
            // recipients, id 1001 gives index 1. The recipient leaves its name group, the group is
            // dropped when it becomes empty, and the buttons are rebuilt.
            int tagID = view.getId();
            if (tagID >= 1000 && tagID < nextButtonId) {
                int numAddresses = recipients.size();
                selectedIndex = numAddresses - (tagID - 1000) - 1;
                Recipient removed = (Recipient) recipients.get(selectedIndex);
                String recname = removed.getName();
                List group = (List) recipientGroups.get(recname);
                if (group != null) {
                    group.remove(removed);
                    if (group.isEmpty()) {
                        recipientGroups.remove(recname);
                    }
                }
                recipients.remove(selectedIndex);
                refreshRecipientViews();
            }
        }
    } // End OnClick

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity handles the change itself, so the layout is rebuilt in place and command 4
        // lets the player and recorder refresh their views; fields such as the recipients survive
        // unchanged.
        super.onConfigurationChanged(newConfig);

        if (shareHandler.isVisible()) {
            shareHandler.cancel();
        }
        updateLayout(newConfig.orientation);
        player.dispatchCommand(4);
        recorder.handleCommand(4);

        // Replies hide the recipient section, so only a new message rebuilds the recipient buttons
        // and puts back pending text.
        if (replyVnoteId == 0) {
            refreshRecipientViews();

            if (!pendingText.isEmpty()) {
                recipientEditor.setText(pendingText);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
        final boolean isListenState = player.isHidingActivity();

        if (isListenState) {
            return true;
        }

        switch (item.getItemId()) {
        // Item 100000 is consumed with no action; other items are left to the caller.
        case 100000:
            return true;
        default:
            return false;
        }// End switch
    }// End onContextItemSelected

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the background service through an action if an instance exists but has not
        // started, otherwise asks the app to start.
        if (CM_Service.getInstance() != null && !CM_Service.isServiceStarted()) {
            CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
        } else {
            CM_App.requestStart();
        }

        // The theme is applied before super.onCreate, so views created from now on use it.
        VnoteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        if (wakeLock == null) {
            PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pMgr != null) {
                Logger.logDebug(Log.ERROR, "mWakeLock created");
                wakeLock = pMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        "VnotesRecordForm");
                wakeLock.setReferenceCounted(false);
            }
        }

        Intent intent = this.getIntent();
        // Saved state takes priority over the launch intent's extras; both use the same keys
        // written by onSaveInstanceState.
        Bundle extras = savedInstanceState;
        if ( extras == null) {
            extras = intent.getExtras();
        }

        if (extras != null) {
            int replyId = extras.getInt("reply_vnoteid");
            if (replyId != 0) {
                replyVnoteId = replyId;
                replyToGuid = extras.getString("reply_to_guid");
                replyToName = extras.getString("reply_to_name");
                extrasRecipients = extras.getString("recipients");
            } else {
                this.replyToGuid = "";
                this.replyToName = "";
            }

            // Display mode 200 selects greeting mode; any other value, including a missing key
            // read as 0, selects note mode.
            isVnoteMode = extras.getInt("record_form_display_mode") != 200;
            if (!isVnoteMode) {
                greetingType = extras.getInt("record_greeting_type");
            }

            urgency = extras.getBoolean("urgency");
            privacy = extras.getBoolean("privacy");
            recordedFilename = extras.getString("recordedFilename");
            recordedDuration = extras.getInt("rec_duration");
            playbackPosition = extras.getInt("playback_pos");
            draftId = extras.getInt("draft_id");
            orientation = extras.getInt("orientation");
            autoRecord = extras.getBoolean("auto_record");
            replyIsSet = extras.getBoolean("replyIsSet");
            errorFromFull = extras.getBoolean("errorFromFull");
        }

        // The title chooses reply first, then note mode, then the greeting type, with 201 meaning
        // the name greeting.
        setTitle(replyVnoteId != 0 ? getString(R.string.title_vnotes_record_form_reply) : isVnoteMode ? getString(R.string.title_vnotes_record_form)
                : greetingType == 201 ? getString(R.string.preference_greeting_name_title) : getString(R.string.preference_greeting_unavailable_title));
        Configuration configuration = getResources().getConfiguration();
        updateLayout(configuration.orientation);

        // Recipients survive a configuration restart through onRetainNonConfigurationInstance;
        // recipientGroups is rebuilt from them.
        recipients = (Vector) getLastNonConfigurationInstance();

        if (recipients == null) {
            recipients = new Vector();
        }

        if (recipientGroups == null) {
            recipientGroups = new HashMap();
        }
        // Rebuilds the name groups from the retained recipients, since only the Vector is passed
        // across a restart.
        for (int i = 0; i < recipients.size(); i++) {
            Recipient recip = (Recipient) recipients.get(i);
            List group = (List) recipientGroups.get(recip.getName());
            if (group == null) {
                group = new Vector();
                recipientGroups.put(recip.getName(), group);
            }
            group.add(recip);
        }

        shareHandler = VnoteManager.getVttSettings();

        // The recorder and player are created after the layout; callbacks from them touch the view
        // fields set by updateLayout.
        recorder = new VnoteRecorder(this, this);
        player = new VnotePlayer(this, this, true);

        String action = intent.getAction();
        // A SENDTO launch forces note mode and adds the recipients carried by the intent.
        if (Intent.ACTION_SENDTO.equals(action)) {
            isVnoteMode = true;
            handleSendIntent(intent);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	
        AlertDialog dialog;
        AlertDialog.Builder builder;
        
        switch (id) {
        case 2:
        	builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention))
             .setMessage(R.string.dialog_message_vnote_error_vnote_empty)
             .setPositiveButton(R.string.dialog_button_ok, null);
            dialog = builder.create();
            return dialog;
        case 4:
            dialog = new FromNameDialog(this, this);
            return dialog;
        case 5:
        	builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_attention))
            .setMessage(R.string.dialog_message_vnote_error_from_name_length)
            .setPositiveButton(R.string.dialog_button_ok, new VnoteShowDialogListener(this));
            dialog = builder.create();
            return dialog;
        case 6:
        	builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_attention))
            .setMessage(R.string.dialog_message_vnote_error_from_name_not_saved)
            .setPositiveButton(R.string.dialog_button_ok, null);
            dialog = builder.create();
            return dialog;
        case 7:
        	builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention))
             .setMessage(R.string.dialog_message_invalid_recipients)
             .setPositiveButton(R.string.dialog_button_ok, null);
            dialog = builder.create();
            return dialog;
        case 9:
        	builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention))
        		 .setMessage(R.string.dialog_message_vnote_error_outbox_limit)
        		 .setPositiveButton(R.string.dialog_button_ok, null);
        	dialog = builder.create();
            return dialog;
        case 11:
        	builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention))
             .setMessage(R.string.dialog_message_vnote_error_draft_limit)
             .setPositiveButton(R.string.dialog_button_ok, null);
            dialog = builder.create();
            return dialog;
        case 12:
        	builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_discard))
            .setMessage(R.string.dialog_message_confirm_rec_discard)
            .setPositiveButton(R.string.dialog_button_ok, new VnoteFinishListener(this))
            .setNegativeButton(R.string.dialog_button_cancel, new VnoteResumeListener(this));
            dialog = builder.create();
            return dialog;
        case 15:
            String msg = CM_VnoteRecordForm.this.getString(R.string.record_greeting_saved);
            msg = String.format(msg, VnoteUtils.formatPhoneNumber(VnoteUtils.getVoicemailNumber()));
            
            builder = new AlertDialog.Builder(this).setMessage(msg);
            greetingSavedDialog = builder.create();
            dialog = greetingSavedDialog;
            return dialog;
        case 16:
        	builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_rerecord))
            .setMessage(R.string.dialog_message_rerecord)
            .setNegativeButton(R.string.dialog_button_cancel, null)
            .setPositiveButton(R.string.dialog_button_rerecord, new VnoteRetryListener(this));
            dialog = builder.create();
            return dialog;
        case 17:
            // The share targets are read once when the dialog is first built; shareVia removes the
            // dialog so a later share rebuilds the list.
            List resolvedActivities = VnoteUtils.getShareTargetsAudio(getApplicationContext());

            AlertDialog.Builder shareMultiBuilder = new AlertDialog.Builder(this);
            shareMultiBuilder.setTitle(R.string.dialog_title_share_via);
            shareMultiBuilder.setAdapter(new ShareActivityAdapter(this, resolvedActivities.toArray()),
                    new VnoteItemPickListener(this));
            dialog = shareMultiBuilder.create();
            return dialog;
        case 18:
        	builder = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_invalid_recipient))
             .setMessage(R.string.dialog_message_vnote_error_send_vnote)
             .setPositiveButton(R.string.dialog_button_ok, null);
            dialog = builder.create();
            return dialog;
        // Dialog 146 is never built here; the other ids not listed are created by
        // VnoteDialogManager.
        case 146:
            return null;
        default:
            return VnoteDialogManager.getInstance().createDialog((Activity) this, id, (DialogQueueManager) null);
        }
    }

    /** Options menu for ice cream sandwich */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items exist only from Ice Cream Sandwich on; older releases use the on-screen
        // buttons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getMenuInflater().inflate(R.menu.compose_menu, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Enable "headset notification"
        VnoteManager.getInstance();
        VnoteManager.setHeadsetNotificationSound(true);

        // Leaving without sending deletes the draft, including when draftId is still 0 because
        // nothing was recorded.
        if (isFinishing() && !vnoteSent) {
            VnoteUtils.deleteVnoteForDir(getApplicationContext(), draftId, 0);
        }

        cancelPendingSave();

        // stop all operations and release resources
        try {

            // The wake lock is released and dropped. Command 5 is sent to the player and recorder,
            // and they are released only when the activity is really finishing; errors are logged
            // so teardown continues.
            if (wakeLock != null) {
                Logger.logDebug(Log.ERROR, "mWakeLock.release() and set to null");
                wakeLock.release();
                Logger.logDebug(Log.ERROR, "mWakeLock.isHeld = " + wakeLock.isHeld());
                wakeLock = null;
            }

            if (player != null) {
                this.player.dispatchCommand(5);
            }

            if (recorder != null) {
                this.recorder.handleCommand(5);
            }

            if (isFinishing()) {
                player.release();
                player = null;

                recorder.release();
                recorder = null;
            }

        } catch (Exception ex) {
            Logger.logInfo(Log.ERROR, "Exception thrown in onDestroy(): " + ex.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        
        boolean isListenState = this.player.isHidingActivity();
        // While the player is hiding the activity only the volume keys get through. Back closes a
        // popup or asks to confirm exit, and volume up and down switch to the earpiece or speaker,
        // returning the player's result.
        if (!isListenState || (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (shareHandler.isVisible()) {
                        shareHandler.cancel();
                        return result;
                    }
                    confirmExit();
                    return result;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return this.player.switchToEarpiece();
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return this.player.switchToSpeaker();
                default:
                    break;
                }
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (player.isHidingActivity()) {
            return true;
        }

        // Home asks to confirm exit like Back. Rerecord is refused during a voice call but still
        // reported as handled, and send and share run the same checks as the on-screen buttons.
        switch (item.getItemId()) {
        case android.R.id.home:
            confirmExit();
            handled = true; 
            break;
        case R.id.menu_rerecord:
            if (!VnoteManager.isUserInVoiceCall()) {
                showDialog(16);
            }
            handled = true; 
            break;
        case R.id.menu_send:
            onSendPressed();
            handled = true; 
            break;
        case R.id.menu_share:
            onSharePressed();
            handled = true; 
            break;
        case R.id.menu_settings:
            VnoteUtils.startSettings(this);
            handled = true; 
            break;
        case R.id.action_help:

            VnoteUtils.openWebHelp(this);

            handled = true; 
            break;
        case R.id.action_sendFeedback:

            VnoteUtils.openInboxDelete(this);

            handled = true; 
            break;
        default:
            break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Command 2 pauses the player and recorder, the activity is unregistered from the manager,
        // and a pending greeting message is cancelled.
        player.dispatchCommand(2);
        recorder.handleCommand(2);
        VnoteManager.getInstance().setActivity((Activity) null, 0);
        cancelPendingSave();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The reply title is set once after the first resume, and replyIsSet is saved so a restart
        // does not repeat it; auto-record fires once the same way.
        if (!replyIsSet && replyVnoteId != 0) {
            updateTitle();
            replyIsSet = true;
        }

        if (autoRecord) {
            startRecording();
            autoRecord = false;
        }

    }

    /**
     * Prepare each dialog before display
     * 
     * @param id dialog to prepare
     * @param dialog dialog to prepare
     * 
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        AlertDialog alert;
        
        // Dialogs are cached after creation, so their texts are set again each time before
        // showing; other ids are prepared by VnoteDialogManager.
        switch (id) {
        case 12:
            alert = (AlertDialog) dialog;
            alert.setTitle(getString(R.string.dialog_title_discard));
            alert.setMessage(getString(R.string.dialog_message_confirm_rec_discard));
            alert.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setText(R.string.dialog_button_ok);

            break;
        case 16:
            alert = (AlertDialog) dialog;
            alert.setTitle(getString(R.string.dialog_title_rerecord));
            alert.setMessage(getString(R.string.dialog_message_rerecord));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
                    R.string.dialog_button_cancel);
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                    R.string.dialog_button_rerecord);
            break;
        case 17:
            alert = (AlertDialog) dialog;
            alert.setTitle(R.string.dialog_title_share_via);
            break;
        case 18:
        	alert = (AlertDialog) dialog;
            alert.setMessage(getString(R.string.dialog_message_invalid_recipients));
            break;
        default:
        	VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
        	break;
        }

    }

    /** Options menu update's when rerecord() or any other method checks if menu button is enabled */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Recorder state 11 means recording; the items are enabled under the same conditions
            // as updateButtonStates, and share is removed entirely for replies.
            boolean listen_msg = recorder != null && recorder.getState() == 11;

            if (this.replyVnoteId > 0) {
                menu.removeItem(R.id.menu_share);
            }

            if (hasEnoughRecording() && !listen_msg) {

                MenuItem reRecordItem = menu.findItem(R.id.menu_rerecord);
                if (reRecordItem != null) {
                    reRecordItem.setEnabled(true);
                }

                MenuItem shareVia = menu.findItem(R.id.menu_share);

                if (recipients.size() > 0) {
                    if (shareVia != null) {
                        shareVia.setEnabled(false);
                    }

                } else if (shareVia != null) {
                    shareVia.setEnabled(true);
                }
                MenuItem send = menu.findItem(R.id.menu_send);
                if (send != null) {
                    send.setEnabled(true);
                }
            } else {
                MenuItem reRecordItem = menu.findItem(R.id.menu_rerecord);
                if (reRecordItem != null) {
                    reRecordItem.setEnabled(false);
                }

                MenuItem shareVia = menu.findItem(R.id.menu_share);
                if (shareVia != null) {
                    shareVia.setEnabled(false);
                }
                MenuItem send = menu.findItem(R.id.menu_send);
                if (send != null) {
                    send.setEnabled(false);
                }
            }

            return true;
        } else {
            // Returning false before Ice Cream Sandwich keeps the menu from being shown.
            return false;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags are handled: the remaining time follows the thumb. When the player is
        // not in state 2, the playing state, the position is set at once; during playback the seek
        // waits for onStopTrackingTouch.
        if (fromUser) {
            int newProgress = progress > recordedDuration ? recordedDuration : progress;
            playTimeText.setText(DateUtil.formatDuration(recordedDuration - newProgress));
            if (player.getState() != 2) {
                setPlayPosition(newProgress);
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Command 3 resumes the player and recorder, audio is routed to the earpiece, and the
        // manager is told this activity is in front with code 7.
        player.dispatchCommand(3);
        player.toggleEarpiece();
        recorder.handleCommand(3);
        VnoteManager.getInstance().setActivity(this, 7);

        updateTitle();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the recipient Vector to the next instance, which reads it with
        // getLastNonConfigurationInstance in onCreate.
        if (recipients == null) {
            recipients = new Vector();
        }
        return recipients;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("reply_vnoteid", replyVnoteId);
        outState.putString("reply_to_guid", replyToGuid);
        outState.putString("reply_to_name", replyToName);
        outState.putString("recipients", extrasRecipients);
        // Writes 0 or 200, so onCreate's test against 200 restores the same mode.
        outState.putInt("record_form_display_mode", isVnoteMode ? 0 : 200);
        outState.putInt("record_greeting_type", greetingType);
        outState.putBoolean("urgency", urgency);
        outState.putBoolean("privacy", privacy);
        outState.putString("recordedFilename", recordedFilename);
        outState.putInt("rec_duration", recordedDuration);
        outState.putInt("playback_pos", playbackPosition);
        outState.putInt("draft_id", draftId);
        outState.putInt("orientation", orientation);
        outState.putBoolean("auto_record", autoRecord);
        outState.putBoolean("replyIsSet", replyIsSet);
        outState.putBoolean("errorFromFull", errorFromFull);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player listens to phone events while started and gets command 0; onStop reverses
        // both with command 1.
        VnoteManager.getInstance().addPhoneListener(player);
        player.dispatchCommand(0);
        recorder.handleCommand(0);

        updateTitle();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        draggingSeekBar = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        player.dispatchCommand(1);
        VnoteManager.getInstance().removePhoneListener(player);
        recorder.handleCommand(1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The thumb position is clamped to the recording length, and the stored position changes
        // only if the player accepted the seek.
        draggingSeekBar = false;
        int progress = seekBar.getProgress();
        if (progress > recordedDuration) {
            progress = recordedDuration;
        }
        if (player.seekTo(progress)) {
            setPlayPosition(progress);
        }
    }

}
