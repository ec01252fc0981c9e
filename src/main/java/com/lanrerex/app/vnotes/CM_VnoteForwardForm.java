/*
 * Forwards an existing voice note by creating a new draft row, copying the source note's metadata
 * and audio reference into it, and letting the user preview the audio, choose recipients and set
 * urgent or private flags before sending. onCreate reads the source directory and id from the
 * intent or saved bundle, onStart checks send state, and onResume creates the draft once and
 * starts playback. A PlaybackController reports back through the callback methods, which keep the
 * seek bar, time labels and play/speaker buttons in step. Sending writes sender and recipient
 * fields plus the option flags to the draft, hands it to VnoteUtils.sendDraft and closes the form.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_ImageButton;
import com.lanrerex.app.customui.CM_RecipientEditor;
import com.lanrerex.app.customui.CM_TwoLineCheckedTextView;
import com.lanrerex.integration.app.CM_Form;
import com.lanrerex.auth.DateTime;

import java.util.Iterator;
import java.util.Vector;

public final class CM_VnoteForwardForm extends CM_Form implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RecorderViewCallback, AddressCallback, FromNameDialogListener
{
    /**
     * Urgent and private choices; they seed the checkboxes after every layout rebuild and are
     * turned into status bits by saveOptions.
     */
    private boolean urgent;
    private boolean privacy;
    /**
     * Row id of the new draft; 0 means onResume has not created it yet, so the creation path runs
     * only while it is 0.
     */
    private int vnoteId = 0;
    private int fileType;
    CM_RecipientEditor recipientEditor;
    private CM_ImageButton contactsButton;
    private Button sendButton;
    private Button cancelButton;
    private ImageButton playPauseButton;
    private CM_TwoLineCheckedTextView urgentCheckbox;
    private CM_TwoLineCheckedTextView privateCheckbox;
    private SeekBar progressBar;
    private TextView rightText;
    private TextView leftText;
    private RelativeLayout progressBarSection;
    private ImageButton speakerButton;
    private PlaybackController player;
    /**
     * Set only after sendDraft succeeds.
     */
    private boolean sent = false;
    private String filename = null;
    /**
     * Directory and row id of the note being forwarded; onCreate finishes the form when the id is
     * not positive, and directory 5 switches both playback and file copying to external storage
     * paths.
     */
    private int forwardDir = 0;
    private int forwardVnoteId = 0;
    private int playbackPosition = 0;
    /**
     * Last orientation the layout was inflated for; applyOrientation compares against it to decide
     * whether to rebuild the views.
     */
    private int orientation = 0;
    /**
     * Holds the recipient text across a layout rebuild, since setContentView creates a new empty
     * editor.
     */
    private String recipientText = "";
    private int duration = 0;
    /**
     * True while the user drags the seek bar, so playback updates do not move the thumb under
     * their finger.
     */
    private boolean seeking = false;
    /**
     * Shared popup from VnoteManager used for post-send and contact-lookup messages; null until
     * onCreate gets past the forward id check.
     */
    private BluetoothPopup busyDialog = null;
    private final View.OnFocusChangeListener focusListener = new ForwardFocusLostListener(this);
    private final TextWatcher textWatcher = new ForwardTextWatcher(this);

    /**
     * Sends only when the editor accepts its current recipients, otherwise dialog 7 reports
     * invalid recipients. Recipients are first recorded in the recent list, then the draft row
     * gets the sender name, recipient emails and MDNs, and the option flags, in that order, so
     * sendDraft sees a complete row.
     */
    private void sendVnote()
    {
        if (recipientEditor.isTextChangeAllowed())
        {
            String emails = recipientEditor.getRecipientAddresses();
            String mdns = recipientEditor.getRecipientText();
            Vector recipients = recipientEditor.getRecipientList();
            RecentRecipients recents = VnoteManager.getInstance().getRecentList();
            for (int i = 0; i < recipients.size(); i++)
            {
                Recipient recipient = (Recipient)recipients.get(i);
                recents.addRecipient(recipient.getAddress(), false);
            }

            recents.saveRecipients();
            ContentValues contentvalues = new ContentValues();
            String localNumber = VnoteUtils.formatPhoneNumber(VnoteUtils.getDefaultAddress());
            // Sender name comes from the from-name preference, falling back to the formatted local
            // number when the preference is unset.
            String senderName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("preference_from_name", localNumber);
            contentvalues.put("sender_name", senderName);
            contentvalues.put("recipient_emails", emails);
            contentvalues.put("recipient_mdns", mdns);
            VnoteUtils.updateVnote(getApplicationContext(), vnoteId, contentvalues);
            saveOptions();
            // On failure the form stays open with dialog 3 so the user can retry; the draft is not
            // marked sent.
            if (!VnoteUtils.sendDraft(getApplicationContext(), vnoteId))
                showDialog(3);
            else
            {
                sent = true;
                com.lanrerex.integration.diagnostics.DebugLog.info(6, "Sending vnote to mdn: %s email: %s ", new Object[] {
                    mdns, emails
                });
                Vector sentRecipients = recipientEditor.getRecipientList();
                Object toLabel;
                // Label for the confirmation: a generic text for several recipients, the single
                // recipient's name or, lacking one, their address, and an empty string if the list
                // is empty.
                if (sentRecipients.size() > 1)
                    toLabel = getString(R.string.multiple_recipients);
                else
                if (sentRecipients.size() == 1)
                {
                    toLabel = ((Recipient)sentRecipients.get(0)).getName();
                    if (toLabel == null)
                        toLabel = ((Recipient)sentRecipients.get(0)).getAddress();
                } else
                {
                    com.lanrerex.integration.diagnostics.DebugLog.error(6, "Recipients vector holds 0 recipients.", new Object[0]);
                    toLabel = new String();
                }
                new String();
                // The message depends on how many notes sit in directory 1 after this send:
                // exactly 1 shows the per-recipient confirmation, more shows a pending warning,
                // and 0 shows nothing before the form finishes.
                int pendingCount = VnoteUtils.countVnotesInDir(this, 1);

                if (pendingCount == 1)
                {
                    busyDialog.showMessage(this, String.format(getString(R.string.dialog_message_send_vnote), new Object[] {
                        toLabel
                    }));
                    busyDialog.showAtDefault();
                } else
                if (pendingCount > 1)
                {
                    // For example pendingCount 3 gives "3 messages", which is then inserted into
                    // the warning text.
                    String countText = String.format("%d messages", new Object[] {
                        Integer.valueOf(pendingCount)
                    });
                    busyDialog.showMessage(this, String.format(getString(R.string.dialog_message_vnote_error_pending_warning), new Object[] {
                        countText
                    }));
                    busyDialog.showAtDefault();
                }
                finish();
            }
        } else
        {
            showDialog(7);
        }
    }

    /**
     * Enables Send whenever the recipient field holds any text at all; validity is only checked
     * later in sendVnote.
     */
    final void updateSendButton()
    {
        if (recipientEditor.getText().length() > 0)
        {
            sendButton.setEnabled(true);
        } else
        {
            sendButton.setEnabled(false);
        }
    }

    /**
     * Does nothing for file types the playback form does not list as playable, leaving the player
     * idle.
     */
    private void startPlayback()
    {
        if (CM_VnotePlaybackForm.isPlayableType(fileType))
        {
            int audioFormat = VnoteUtils.getMimeTypeFromCode(fileType);
            // Notes in directory 5 live under the vnote folder on external storage, so a full
            // folder path is passed; other notes pass a null path with just the file name.
            if (forwardDir == 5)
            {
                String folderPath = (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(VnoteUtils.getVnoteFolderName()).toString();
                com.lanrerex.integration.diagnostics.DebugLog.info(6, "path = %s, filename = %s, audioFormat = %d", new Object[] {
                    folderPath, filename, Integer.valueOf(audioFormat)
                });
                player.playFile(folderPath, filename, audioFormat);
            } else
            {
                com.lanrerex.integration.diagnostics.DebugLog.info(6, "filename = %s, audioFormat = %d", new Object[] {
                    filename, Integer.valueOf(audioFormat)
                });
                player.playFile(null, filename, audioFormat);
            }
        }
    }

    /**
     * Sets the seek bar range and the right-hand label from the duration read out of the source
     * note's row in onResume.
     */
    private void updateProgressMax()
    {
        progressBar.setMax(duration);
        rightText.setText(DateTime.formatDuration(duration));
    }

    /**
     * Rebuilds the whole layout only when the orientation really changed; because setContentView
     * discards old views, every view must be looked up again and every listener reattached. With
     * no saved orientation the field is 0, so the first call inflates the layout whenever the
     * configuration reports portrait or landscape.
     */
    private void applyOrientation(int newOrientation)
    {
        if (newOrientation != orientation)
        {
            orientation = newOrientation;
            setContentView(R.layout.vnotes_forward_form);
            speakerButton = (ImageButton)findViewById(R.id.speakerBtn);
            speakerButton.setOnClickListener(this);
            playPauseButton = (ImageButton)findViewById(R.id.playPauseBtn);
            playPauseButton.setOnClickListener(this);
            sendButton = (Button)findViewById(R.id.sendButton);
            sendButton.setOnClickListener(this);
            cancelButton = (Button)findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(this);
            contactsButton = (CM_ImageButton)findViewById(R.id.contactsButton);
            contactsButton.setBackgroundResource(R.drawable.btn_media_player);
            contactsButton.setOnClickListener(this);
            urgentCheckbox = (CM_TwoLineCheckedTextView)findViewById(R.id.urgentCheckbox);
            urgentCheckbox.setTitleText(getString(R.string.rec_option_urgency_text));
            urgentCheckbox.setSummaryText(getString(R.string.rec_option_urgency_subtext));
            urgentCheckbox.setIconResource(R.drawable.ic_vvm_urgent);
            urgentCheckbox.setOnClickListener(this);
            // Checkbox states are restored from the fields, since the fresh views start unchecked.
            urgentCheckbox.setChecked(urgent);
            privateCheckbox = (CM_TwoLineCheckedTextView)findViewById(R.id.privateCheckbox);
            privateCheckbox.setTitleText(getString(R.string.rec_option_privacy_text));
            privateCheckbox.setSummaryText(getString(R.string.rec_option_privacy_subtext));
            privateCheckbox.setIconResource(R.drawable.ic_vvm_private);
            privateCheckbox.setOnClickListener(this);
            privateCheckbox.setChecked(privacy);
            recipientEditor = (CM_RecipientEditor)findViewById(R.id.recipientEdit);
            recipientEditor.setAdapter(new RecipientSuggestionAdapter(this));
            // The same watcher and focus listener instances are reused on each rebuilt editor.
            recipientEditor.addTextChangedListener(textWatcher);
            recipientEditor.setOnFocusChangeListener(focusListener);
            progressBar = (SeekBar)findViewById(R.id.progressBar);
            progressBar.setOnSeekBarChangeListener(this);
            rightText = (TextView)findViewById(R.id.rightText);
            leftText = (TextView)findViewById(R.id.leftText);
            progressBarSection = (RelativeLayout)findViewById(R.id.progressBarSection);
            progressBarSection.setSelected(true);
            progressBarSection.setSelected(false);
        }
    }

    /**
     * Skipped while the user drags the seek bar, so the left label and thumb only follow playback
     * when no drag is in progress.
     */
    private void updatePlaybackUi()
    {
        if (!seeking)
        {
            leftText.setText(DateTime.formatDuration(playbackPosition));
            progressBar.setProgress(playbackPosition);
        }
    }

    /**
     * Builds the title as "Name <address>" entries joined by ", ". Each entry adds a trailing ",
     * ", which is removed at the end; for Ann at a and an unnamed b the builder holds "Ann <a>,
     * <b>, " and the title becomes "Ann <a>,  <b>". With no recipients the default form title is
     * used.
     */
    final void updateTitle()
    {
        StringBuilder stringbuilder = new StringBuilder();
        Recipient recipient;
        for (Iterator iterator = recipientEditor.getRecipientList().iterator(); iterator.hasNext(); stringbuilder.append(recipient.getFormattedAddress()).append(">").append(", "))
        {
            recipient = (Recipient)iterator.next();
            if (recipient.hasName())
            {
                stringbuilder.append(recipient.getName());
            }
            stringbuilder.append(" <");
        }

        if (stringbuilder.length() > 0)
        {
            int separatorStart = stringbuilder.length() - 2;
            setTitle(stringbuilder.delete(separatorStart, separatorStart + 2).toString());
        } else
        {
            setTitle(getString(R.string.title_vnotes_forward_form));
        }
    }

    /**
     * Rewrites the draft's status from scratch, so clearing a checkbox also clears its bit. Urgent
     * sets 8192 and private sets 0x100; both together give 8448.
     */
    private void saveOptions()
    {
        ContentValues contentvalues = new ContentValues();
        int status = 0;
        if (urgent)
            status = 0 | 8192;
        if (privacy)
            status |= 0x100;
        contentvalues.put("status", Integer.valueOf(status));
        VnoteUtils.updateVnote(getApplicationContext(), vnoteId, contentvalues);
    }

    /**
     * Reports the current playback position, as last clamped by showStatus2.
     */
    @Override
    public final int getMode()
    {
        return playbackPosition;
    }

    /**
     * Appends a picked address and then ", ", adding a separator first if existing text does not
     * already end in a comma. For example "a@b" plus x becomes "a@b, x, ", while "a@b, " plus x
     * becomes "a@b, x, ".
     */
    @Override
    public final void onAddress(String address)
    {
        if (address != null)
        {
            String existing = recipientEditor.getText().toString();
            if (existing.length() > 0 && !existing.endsWith(", ") && !existing.endsWith(","))
                recipientEditor.append(", ");
            recipientEditor.append((new StringBuilder()).append(address).append(", ").toString());
            updateTitle();
        }
    }

    @Override
    public final void setMuted(boolean muted)
    {
    }

    /**
     * Shows the speaker-on or speaker-off icon for the player's mute state and enables the button
     * as the player asks.
     */
    @Override
    public final void setMutedWithFlag(boolean muted, boolean enabled)
    {
        int icon;
        if (muted)
            icon = R.drawable.ic_btn_vvm_speaker_off;
        else
            icon = R.drawable.ic_btn_vvm_speaker_on;
        speakerButton.setImageResource(icon);
        speakerButton.setEnabled(enabled);
    }

    /**
     * Stores a position reported by the player or the seek bar, clamped to the note's duration,
     * then refreshes the labels; with duration 3000 a report of 3200 is stored as 3000.
     */
    @Override
    public final void showStatus2(int position)
    {
        playbackPosition = position;
        if (position > duration)
            playbackPosition = duration;
        updatePlaybackUi();
    }

    /**
     * Code 0 moves the bar to its maximum, marking the end of the audio; any other code restarts
     * playback from the file.
     */
    @Override
    public final void showError(int code)
    {
        if (code == 0)
        {
            playbackPosition = progressBar.getMax();
            progressBar.setProgress(playbackPosition);
        } else
        {
            startPlayback();
        }
    }

    @Override
    public final void onPlaybackStateChanged(int state)
    {
        com.lanrerex.integration.diagnostics.DebugLog.debug(6, (new StringBuilder()).append("playbackState ").append(state).toString());
        // States 1 and 3 show the play icon and refresh Send, with state 1 also resetting the
        // position to 0; state 2 shows the pause icon; state 4 disables both playback controls.
        // Unknown states are ignored.
        switch (state)
        {
        case 1:
            playPauseButton.setImageResource(R.drawable.ic_camera_play);
            playPauseButton.setEnabled(true);
            updateProgressMax();
            showStatus2(0);
            updateSendButton();
            break;

        case 2:
            playPauseButton.setImageResource(R.drawable.ic_camera_pause);
            playPauseButton.setEnabled(true);
            updateProgressMax();
            updatePlaybackUi();
            break;

        case 3:
            playPauseButton.setImageResource(R.drawable.ic_camera_play);
            playPauseButton.setEnabled(true);
            updateProgressMax();
            updatePlaybackUi();
            updateSendButton();
            break;

        case 4:
            playPauseButton.setEnabled(false);
            speakerButton.setEnabled(false);
            break;

        default:
            break;
        }
    }

    /**
     * Result from the from-name dialog: 0 continues the send that the missing name interrupted, 1
     * reports a length problem, and 2 discards the cached dialog 4 so the next showDialog builds a
     * fresh one.
     */
    @Override
    public final void onResult2(int result)
    {
        switch (result)
        {
        case 0: // '\0'
            sendVnote();
            break;

        case 1: // '\001'
            showDialog(5);
            break;

        case 2: // '\002'
            removeDialog(4);
            break;
        }
    }

    /**
     * While the player has dimmed the screen every touch is swallowed; an exception during
     * dispatch is logged and the touch also counts as consumed.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        boolean consumed;
        try
        {
            if (player.isScreenDimmed())
                consumed = true;
            else
                consumed = super.dispatchTouchEvent(motionevent);
        }
        catch (Exception exception)
        {
            com.lanrerex.integration.diagnostics.DebugLog.info(6, exception.getMessage());
            consumed = true;
        }
        return consumed;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only request code 1 returning RESULT_OK; other results fall through to the base
        // class alone.
        if (requestCode == 1 && resultCode == -1)
        {
            ContactLookupResult contact = VnoteUtils.getContactDetails(this, intent.getData());
            if (contact != null)
            {
                int entryCount = 0;
                if (contact.entries != null)
                    entryCount = contact.entries.size();
                int attachmentCount = 0;
                if (contact.attachments != null)
                    attachmentCount = contact.attachments.size();
                // A contact with neither entries nor attachments gets a message instead of a list.
                if (entryCount == 0 && attachmentCount == 0)
                {
                    busyDialog.showMessage(this, getString(R.string.no_contact_entries_found));
                    busyDialog.showAtDefault();
                } else
                {
                    String title = getString(R.string.unknown_sender);
                    if (!TextUtils.isEmpty(contact.title))
                        title = contact.title;
                    Vector items = VnoteUtils.flattenContacts(contact);
                    ContactTypeAdapter adapter = new ContactTypeAdapter(this, items);
                    // Lists the contact's flattened entries; the OK listener takes the chosen
                    // items and Cancel just closes.
                    AlertDialog alertdialog = (new android.app.AlertDialog.Builder(this)).setTitle(title).setAdapter(adapter, null).setPositiveButton(R.string.dialog_button_ok, new ForwardRecipientsListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();

                    alertdialog.show();
                    // Multiple choice can only be set on the list view that exists once the dialog
                    // is shown.
                    ListView listview = alertdialog.getListView();
                    if (listview != null)
                        listview.setChoiceMode(2);
                }
            }
        }
    }
 
    /**
     * Back first closes a visible popup and only closes the form when none is showing.
     */
    @Override
    public final void onBackPressed()
    {
        if (busyDialog.isVisible())
            busyDialog.cancel();
        else
            finish();
    }

    @Override
    public final void onClick(View view)
    {
        // All clicks are ignored while the screen is dimmed. Focus is cleared first so the
        // recipient editor's focus listener runs before the button acts.
        if (!player.isScreenDimmed())
        {
            if (recipientEditor != null)
                recipientEditor.clearFocus();
            if (view == playPauseButton)
                player.togglePlayback();
            else
            if (view == speakerButton)
                player.toggleSpeaker();
            else
            if (view == sendButton)
            {
                // A send without a saved from-name opens dialog 4 instead; onResult2 resumes the
                // send once the dialog reports result 0.
                String fromName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("preference_from_name", "");
                if (fromName != null && fromName.length() != 0)
                    sendVnote();
                else
                    showDialog(4);
            } else
            if (view == cancelButton)
                showDialog(9);
            else
            if (view == contactsButton)
            {
                VnoteUtils.pickContact(this);
            } else
            {
                if (view == urgentCheckbox)
                {
                    // Copies the widget's checked state after the click into the field and saves
                    // the flags to the draft right away.
                    boolean checked = false;
                    if (urgentCheckbox != null)
                    {
                        checked = false;
                        if (urgentCheckbox.isChecked())
                            checked = true;
                    }
                    urgent = checked;
                    saveOptions();
                } else
                if (view == privateCheckbox)
                {
                    boolean checked = false;
                    if (privateCheckbox != null)
                    {
                        checked = false;
                        if (privateCheckbox.isChecked())
                            checked = true;
                    }
                    privacy = checked;
                    saveOptions();
                }
            }
        }
    }

    /**
     * Saves the recipient text before the layout may be rebuilt and restores it afterwards,
     * together with focus and checkbox state, then tells the player about the change with command
     * 4.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        recipientText = recipientEditor.getText().toString();
        applyOrientation(configuration.orientation);
        recipientEditor.setText(recipientText);
        recipientEditor.requestFocus();
        urgentCheckbox.setChecked(urgent);
        privateCheckbox.setChecked(privacy);
        player.handleCommand(4);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuitem)
    {
        // Menu selections are swallowed while the screen is dimmed; item 100000 opens the
        // recent-recipient list with this form as the address callback.
        if (player.isScreenDimmed())
            return true;
        boolean handled;
        switch (menuitem.getItemId())
        {
        case 100000:
            VnoteUtils.showRecentList(this, this);
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        return handled;
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setTitle(R.string.title_vnotes_forward_form);
        Bundle extras;
        // A saved bundle takes precedence over the launching intent, so state survives recreation
        // with the same keys.
        if (bundle == null)
            extras = getIntent().getExtras();
        else
            extras = bundle;
        if (extras != null)
        {
            urgent = extras.getBoolean("urgency");
            privacy = extras.getBoolean("privacy");
            forwardDir = extras.getInt("forward_vnotedir");
            forwardVnoteId = extras.getInt("forward_vnoteid");
            playbackPosition = extras.getInt("playback_pos");
            vnoteId = extras.getInt("vnoteid");
            filename = extras.getString("filename");
            fileType = extras.getInt("fileType");
            orientation = extras.getInt("orientation");
            recipientText = extras.getString("recipientEditString");
        }
        applyOrientation(getResources().getConfiguration().orientation);
        // Keeps the soft keyboard hidden when the form opens.
        getWindow().setSoftInputMode(2);
        // Without a valid source note the form ends with result 7 and never creates the player or
        // popup.
        if (forwardVnoteId <= 0)
        {
            setResult(7);
            finish();
        } else
        {
            busyDialog = VnoteManager.getVttSettings();
            player = new PlaybackController(this, this, false);
        }
    }

    /**
     * Dialog ids: 3 send failure, 4 from-name entry, 5 from-name length error, 6 name not saved, 7
     * invalid recipients, 9 discard confirmation; other ids yield null.
     */
    @Override
    protected final Dialog onCreateDialog(int id)
    {
        AlertDialog alertdialog;
        switch (id)
        {
        case 4:
            alertdialog = new FromNameDialog(this, this);
            break;

        case 5:
            alertdialog = (new android.app.AlertDialog.Builder(this)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.dialog_title_attention)).setMessage(R.string.dialog_message_vnote_error_from_name_length).setPositiveButton(R.string.dialog_button_ok, new ForwardErrorListener(this)).create();
            break;
        
        case 9:
            alertdialog = (new android.app.AlertDialog.Builder(this)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.dialog_title_discard)).setMessage(R.string.dialog_message_confirm_rec_discard).setPositiveButton(R.string.dialog_button_ok, new ForwardCancelListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();
            break;

        case 3:
            alertdialog = (new android.app.AlertDialog.Builder(this)).setTitle(R.string.dialog_title_error).setMessage(R.string.dialog_message_error_send_vnote).setPositiveButton(R.string.dialog_button_ok, new ForwardNoopListener(this)).create();
            break;

        case 6:
            alertdialog = (new android.app.AlertDialog.Builder(this)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.dialog_title_attention)).setMessage(R.string.dialog_message_vnote_error_from_name_not_saved).setPositiveButton(R.string.dialog_button_ok, null).create();
            break;

        case 7:
            alertdialog = (new android.app.AlertDialog.Builder(this)).setTitle(R.string.dialog_title_cannot_send).setMessage(R.string.dialog_message_invalid_recipients).setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        

        default:
            alertdialog = null;
            break;
        }
        return alertdialog;
    }

    @Override
    protected final void onDestroy()
    {
        // The player can still be null here when onCreate finished before creating it. Any
        // exception while stopping or releasing it is logged rather than rethrown, so teardown
        // always completes.
        super.onDestroy();
        if (isFinishing() && !sent && vnoteId > 0)
            VnoteUtils.isVnoteInDir(getApplicationContext(), vnoteId, 0);
        try
        {
            if (player != null)
                player.handleCommand(5);
            if (isFinishing())
            {
                player.releaseResources();
                player = null;
            }
        }
        catch (Exception exception)
        {
            com.lanrerex.integration.diagnostics.DebugLog.info(6, (new StringBuilder()).append("Exception thrown in onDestroy(): ").append(exception.getMessage()).toString());
        }
    }

    /**
     * While dimmed every key counts as handled. On key down, volume up rewinds, volume down
     * fast-forwards and Back asks to discard; everything else, and key-up events, go to the base
     * class.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        boolean handled;
        if (player.isScreenDimmed())
        {
            handled = true;
        } else
        {
            if (keyevent.getAction() == 0)
            {
                switch (keyevent.getKeyCode())
                {
                case 24: // '\030'
                    return player.rewind();

                case 25: // '\031'
                    return player.fastForward();

                case 4: // '\004'
                    showDialog(9);
                    return true;

                default:
                    break;
                }
            }
            handled = super.onKeyDown(keyCode, keyevent);
        }
        return handled;
    }

    /**
     * Pauses the player with command 2 and clears this form as the manager's current activity.
     */
    @Override
    protected final void onPause()
    {
        super.onPause();
        player.handleCommand(2);
        VnoteManager.getInstance().setActivity((Activity) null, 0);
    }

    /**
     * Only drags by the user update the position, and not while the player is in play state 2.
     */
    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if (fromUser && player.getPlayState() != 2)
            showStatus2(progress);
    }

    /**
     * Resumes the player with command 3 and registers this form with the manager as activity kind
     * 2.
     */
    @Override
    protected final void onResume()
    {
        super.onResume();
        player.handleCommand(3);
        VnoteManager.getInstance().setActivity(this, 2);
        // Runs once: after the draft row exists vnoteId is non-zero, so later resumes skip
        // straight to focusing the editor. Any failure sets a result code and finishes the form.
        if (vnoteId == 0)
        {
            com.lanrerex.integration.holders.IntRef intref = new com.lanrerex.integration.holders.IntRef((byte)0);
            ContentValues contentvalues = new ContentValues();
            String fromName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("preference_from_name", null);
            boolean ok;
            // Without line space the form ends with result 3 before any row is created.
            if (!VnoteUtils.hasLineSpace())
            {
                setResult(3);
                ok = false;
                finish();
            } else
            {
                vnoteId = VnoteUtils.createVnote(getApplicationContext(), fromName, recipientEditor.getRecipientAddresses(), recipientEditor.getRecipientText(), "", "", intref);
                if (vnoteId == 0)
                {
                    com.lanrerex.integration.diagnostics.DebugLog.error(6, "row could not be generated", new Object[0]);
                    setResult(6);
                    ok = false;
                    finish();
                } else
                {
                    String columns[] = new String[9];
                    columns[0] = "sender_email";
                    columns[1] = "sender_mdn";
                    columns[2] = "uri";
                    columns[3] = "sent_timestamp";
                    columns[4] = "guid";
                    columns[5] = "duration";
                    columns[6] = "file_size";
                    columns[7] = "file_type";
                    columns[8] = "filename_only";
                    // Reads the source note's metadata; cursor indices follow the order of the
                    // columns array, so guid is index 4 and the timestamp index 3.
                    Cursor cursor = VnoteUtils.queryVnote(getApplicationContext(), forwardDir, forwardVnoteId, columns);
                    if (cursor == null)
                    {
                        com.lanrerex.integration.diagnostics.DebugLog.error(6, "no vnote entry found to forward", new Object[0]);
                        setResult(7);
                        ok = false;
                        finish();
                    } else
                    if (cursor.moveToFirst())
                    {
                        String senderEmail = cursor.getString(0);
                        String senderMdn = cursor.getString(1);
                        String uri = cursor.getString(2);
                        String guid = cursor.getString(4);
                        long sentTimestamp = cursor.getLong(3);
                        int fileSize = cursor.getInt(6);
                        duration = cursor.getInt(5);
                        fileType = cursor.getInt(7);
                        filename = cursor.getString(8);
                        cursor.close();
                        String previousSender;
                        // The previous sender is the source's MDN if present, else its email, else
                        // an empty string.
                        if (senderMdn != null && senderMdn.length() > 0)
                            previousSender = senderMdn;
                        else
                        if (senderEmail != null && senderEmail.length() > 0)
                            previousSender = senderEmail;
                        else
                            previousSender = "";
                        contentvalues.put("previous_sender", previousSender);
                        // Notes from directory 5 get their files copied to the new draft and an
                        // empty uri; a non-zero copy result ends the form with result 6.
                        if (forwardDir == 5)
                        {
                            uri = "";
                            com.lanrerex.integration.holders.IntRef copyResult = new com.lanrerex.integration.holders.IntRef((byte)0);
                            VnoteUtils.saveVnoteFiles(forwardVnoteId, vnoteId, copyResult);
                            if (copyResult.value != 0)
                            {
                                com.lanrerex.integration.diagnostics.DebugLog.error(6, "MIME row could not be generated", new Object[0]);
                                setResult(6);
                                ok = false;
                                finish();
                                ok = false;
                            } else
                            {
                                ok = true;
                            }
                        } else
                        {
                            ok = true;
                        }
                        if (ok)
                        {
                            contentvalues.put("uri", uri);
                            contentvalues.put("sent_timestamp", Long.valueOf(sentTimestamp));
                            contentvalues.put("forward_to_guid", guid);
                            VnoteUtils.updateVnote(getApplicationContext(), vnoteId, contentvalues);
                            ok = true;
                            // Other directories keep the source uri and only need a MIME row
                            // naming the same file, type, duration and size.
                            if (forwardDir != 5)
                            {
                                ok = VnoteUtils.saveMimeInfo(getApplicationContext(), vnoteId, filename, fileType, duration, fileSize);
                                if (!ok)
                                {
                                    com.lanrerex.integration.diagnostics.DebugLog.error(6, "MIME row could not be generated", new Object[0]);
                                    setResult(6);
                                    finish();
                                }
                            }
                        }
                        if (ok)
                            startPlayback();
                    } else
                    {
                        cursor.close();
                        com.lanrerex.integration.diagnostics.DebugLog.error(6, "no vnote entry found to forward", new Object[0]);
                        setResult(7);
                        ok = false;
                        finish();
                    }
                }
            }
            if (!ok)
            {
                finish();
                return;
            }
        }
        recipientEditor.requestFocus();
    }

    /**
     * Starts the player with command 0. For directory 3 the send state for the source note is
     * applied first, and a non-zero result closes the form instead of refreshing the title and
     * Send button.
     */
    @Override
    protected final void onStart()
    {
        super.onStart();
        player.handleCommand(0);
        com.lanrerex.integration.holders.IntRef intref = new com.lanrerex.integration.holders.IntRef((byte)0);
        if (forwardDir == 3)
        {
            com.lanrerex.integration.app.VnotesServiceManager.getInstance();
            com.lanrerex.integration.app.VnotesServiceManager.applySendState(forwardVnoteId, 3, intref);
            com.lanrerex.integration.diagnostics.DebugLog.debug(6, (new StringBuilder()).append("VnoteSetSafe").append(forwardVnoteId).append(intref.value).toString());
        }
        if (intref.value == 0)
        {
            updateTitle();
            updateSendButton();
        } else
        {
            finish();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
        seeking = true;
    }

    /**
     * Stops the player with command 1 and, for directory 3, applies the send state with zeros,
     * undoing the call made in onStart.
     */
    @Override
    protected final void onStop()
    {
        super.onStop();
        player.handleCommand(1);
        if (forwardDir == 3)
        {
            com.lanrerex.integration.holders.IntRef intref = new com.lanrerex.integration.holders.IntRef((byte)0);
            com.lanrerex.integration.app.VnotesServiceManager.getInstance();
            com.lanrerex.integration.app.VnotesServiceManager.applySendState(0, 0, intref);
            com.lanrerex.integration.diagnostics.DebugLog.debug(6, (new StringBuilder()).append("VnoteSetSafe").append(forwardVnoteId).append(" ").append(intref.value).toString());
        }
    }

    /**
     * Ends a drag: the dropped position is clamped to the duration and applied only if the player
     * accepts it; otherwise the next playback report moves the thumb back.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
        seeking = false;
        int position = seekbar.getProgress();
        if (position > duration)
            position = duration;
        if (player.isPositionValid(position))
            showStatus2(position);
    }
}
