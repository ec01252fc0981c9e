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

/**
 * Screen for forwarding an existing vnote: onResume creates a new vnote row copied from the one
 * named by forwardDir/forwardVnoteId, lets the user preview its audio, pick recipients and flags,
 * and submits it. The new row is deleted in onDestroy unless it was sent.
 */
public final class CM_VnoteForwardForm extends CM_Form implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RecorderViewCallback, AddressCallback, FromNameDialogListener
{
    private boolean urgent;
    private boolean privacy;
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
    private boolean sent = false;
    private String filename = null;
    private int forwardDir = 0;
    private int forwardVnoteId = 0;
    private int playbackPosition = 0;
    private int orientation = 0;
    private String recipientText = "";
    private int duration = 0;
    private boolean seeking = false;
    private BluetoothPopup busyDialog = null;
    private final View.OnFocusChangeListener focusListener = new ForwardFocusLostListener(this);
    private final TextWatcher textWatcher = new ForwardTextWatcher(this);

    /**
     * Recipients must pass the editor's validity check first; otherwise dialog 7 (invalid
     * recipients) is shown and nothing is stored or submitted.
     */
    private void sendVnote()
    {
        if (recipientEditor.isTextChangeAllowed())
        {
            String s = recipientEditor.getRecipientAddresses();
            String s2 = recipientEditor.getRecipientText();
            Vector vector = recipientEditor.getRecipientList();
            // Every recipient is recorded as recent before submitting, so they stay in the recents
            // list even when the submit below fails.
            RecentRecipients recents = VnoteManager.getInstance().getRecentList();
            for (int i = 0; i < vector.size(); i++)
            {
                Recipient recipient = (Recipient)vector.get(i);
                recents.addRecipient(recipient.getAddress(), false);
            }

            recents.saveRecipients();
            ContentValues contentvalues = new ContentValues();
            String s3 = VnoteUtils.formatPhoneNumber(VnoteUtils.getDefaultAddress());
            // The sender name falls back to the formatted local number when no from-name
            // preference is set.
            String s4 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("preference_from_name", s3);
            contentvalues.put("sender_name", s4);
            contentvalues.put("recipient_emails", s);
            contentvalues.put("recipient_mdns", s2);
            // Sender and recipients are written to the row, then the urgent/private flags, before
            // submitting, so the submitted row carries the final values.
            VnoteUtils.updateVnote(getApplicationContext(), vnoteId, contentvalues);
            saveOptions();
            if (!VnoteUtils.sendDraft(getApplicationContext(), vnoteId))
                showDialog(3);
            else
            {
                // Set before finish() so onDestroy keeps the row instead of deleting it as an
                // abandoned draft.
                sent = true;
                com.lanrerex.integration.diagnostics.DebugLog.info(6, "Sending vnote to mdn: %s email: %s ", new Object[] {
                    s2, s
                });
                Vector vector1 = recipientEditor.getRecipientList();
                Object obj1;
                // Dialog text names one recipient (its name, else its address), or a shared label
                // for several. An empty list is only logged and gives an empty name.
                if (vector1.size() > 1)
                    obj1 = getString(R.string.multiple_recipients);
                else
                if (vector1.size() == 1)
                {
                    obj1 = ((Recipient)vector1.get(0)).getName();
                    if (obj1 == null)
                        obj1 = ((Recipient)vector1.get(0)).getAddress();
                } else
                {
                    com.lanrerex.integration.diagnostics.DebugLog.error(6, "Recipients vector holds 0 recipients.", new Object[0]);
                    obj1 = new String();
                }
                new String();
                // With exactly one pending message the plain "sending" text is shown; with more, a
                // warning that quotes the count, e.g. 3 gives "3 messages". With zero no popup is
                // shown.
                int j = VnoteUtils.countVnotesInDir(this, 1);

                if (j == 1)
                {
                    busyDialog.showMessage(this, String.format(getString(R.string.dialog_message_send_vnote), new Object[] {
                        obj1
                    }));
                    busyDialog.showAtDefault();
                } else
                if (j > 1)
                {
                    String countText = String.format("%d messages", new Object[] {
                        Integer.valueOf(j)
                    });
                    String s1 = String.format(getString(R.string.dialog_message_vnote_error_pending_warning), new Object[] {
                        countText
                    });
                    busyDialog.showMessage(this, s1);
                    busyDialog.showAtDefault();
                }
                // The popup comes from AppServices rather than this activity, so it can stay
                // visible after this screen finishes.
                finish();
            }
        } else
        {
            showDialog(7);
        }
    }

    /**
     * Send is enabled only while the recipient field has text; validity is checked later in
     * sendVnote.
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

    private void startPlayback()
    {
        // Only types VnoteStore reports as playable are prepared; other types leave the player
        // unprepared.
        if (CM_VnotePlaybackForm.isPlayableType(fileType))
        {
            int i = VnoteUtils.getMimeTypeFromCode(fileType);
            // For source directory 5 the file is resolved under the external storage vnote
            // directory; otherwise the player gets only the filename and no base path.
            if (forwardDir == 5)
            {
                String s2 = (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(VnoteUtils.getVnoteFolderName()).toString();
                com.lanrerex.integration.diagnostics.DebugLog.info(6, "path = %s, filename = %s, audioFormat = %d", new Object[] {
                    s2, filename, Integer.valueOf(i)
                });
                player.playFile(s2, filename, i);
            } else
            {
                com.lanrerex.integration.diagnostics.DebugLog.info(6, "filename = %s, audioFormat = %d", new Object[] {
                    filename, Integer.valueOf(i)
                });
                player.playFile(null, filename, i);
            }
        }
    }

    /**
     * The seek bar range is the vnote duration, in the same units as the playback positions passed
     * to showStatus2.
     */
    private void updateProgressMax()
    {
        progressBar.setMax(duration);
        String s = DateTime.formatDuration(duration);
        rightText.setText(s);
    }

    /**
     * Inflates the layout and rebinds every view only when the orientation value differs from the
     * stored one. Fields are replaced, so callers must restore recipient text and checkbox state
     * themselves, as onConfigurationChanged does.
     */
    private void applyOrientation(int i)
    {
        // onCreate sets orientation from saved state before calling this, so a restored activity
        // whose saved value matches the current one skips setContentView and keeps the views
        // unbound.
        if (i != orientation)
        {
            orientation = i;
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
            // The contacts button reuses the media player button background.
            contactsButton.setBackgroundResource(R.drawable.btn_media_player);
            contactsButton.setOnClickListener(this);
            urgentCheckbox = (CM_TwoLineCheckedTextView)findViewById(R.id.urgentCheckbox);
            urgentCheckbox.setTitleText(getString(R.string.rec_option_urgency_text));
            urgentCheckbox.setSummaryText(getString(R.string.rec_option_urgency_subtext));
            urgentCheckbox.setIconResource(R.drawable.ic_vvm_urgent);
            urgentCheckbox.setOnClickListener(this);
            urgentCheckbox.setChecked(urgent);
            privateCheckbox = (CM_TwoLineCheckedTextView)findViewById(R.id.privateCheckbox);
            privateCheckbox.setTitleText(getString(R.string.rec_option_privacy_text));
            privateCheckbox.setSummaryText(getString(R.string.rec_option_privacy_subtext));
            privateCheckbox.setIconResource(R.drawable.ic_vvm_private);
            privateCheckbox.setOnClickListener(this);
            privateCheckbox.setChecked(privacy);
            recipientEditor = (CM_RecipientEditor)findViewById(R.id.recipientEdit);
            recipientEditor.setAdapter(new RecipientSuggestionAdapter(this));
            recipientEditor.addTextChangedListener(textWatcher);
            recipientEditor.setOnFocusChangeListener(focusListener);
            progressBar = (SeekBar)findViewById(R.id.progressBar);
            progressBar.setOnSeekBarChangeListener(this);
            rightText = (TextView)findViewById(R.id.rightText);
            leftText = (TextView)findViewById(R.id.leftText);
            progressBarSection = (RelativeLayout)findViewById(R.id.progressBarSection);
            // Selecting and then deselecting the section leaves it unselected; it is only toggled
            // once.
            progressBarSection.setSelected(true);
            progressBarSection.setSelected(false);
        }
    }

    private void updatePlaybackUi()
    {
        // While the user drags the seek bar, position updates are not drawn, so the thumb does not
        // jump back under the finger.
        if (!seeking)
        {
            String s = DateTime.formatDuration(playbackPosition);
            leftText.setText(s);
            progressBar.setProgress(playbackPosition);
        }
    }

    final void updateTitle()
    {
        StringBuilder stringbuilder = new StringBuilder();
        Recipient recipient;
        // Builds "Name <address>, " for each recipient, leaving out the name when there is none.
        // Example: two recipients give "A <1>, <2>, " before the trailing separator is cut.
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
            // Deletes the trailing ", " (2 chars), so "A <1>, <2>, " becomes "A <1>, <2>".
            int i = stringbuilder.length() - 2;
            setTitle(stringbuilder.delete(i, i + 2).toString());
        } else
        {
            setTitle(getString(R.string.title_vnotes_forward_form));
        }
    }

    /**
     * Status bits: 8192 for urgent, 0x100 for private; both set gives 8448. The status column is
     * overwritten, so any other bits it held are dropped.
     */
    private void saveOptions()
    {
        ContentValues contentvalues = new ContentValues();
        int i = 0;
        if (urgent)
            i = 0 | 8192;
        if (privacy)
            i |= 0x100;
        contentvalues.put("status", Integer.valueOf(i));
        VnoteUtils.updateVnote(getApplicationContext(), vnoteId, contentvalues);
    }

    @Override
    public final int getMode()
    {
        // Returns the current playback position, not a mode constant.
        return playbackPosition;
    }

    @Override
    public final void onAddress(String s)
    {
        if (s != null)
        {
            String s1 = recipientEditor.getText().toString();
            // A ", " separator is added only when existing text lacks a trailing comma, so
            // appended addresses never run together.
            if (s1.length() > 0 && !s1.endsWith(", ") && !s1.endsWith(","))
                recipientEditor.append(", ");
            recipientEditor.append((new StringBuilder()).append(s).append(", ").toString());
            updateTitle();
        }
    }

    @Override
    public final void setMuted(boolean flag)
    {
    }

    /**
     * First flag picks the speaker-off icon; second flag enables or disables the button on its
     * own.
     */
    @Override
    public final void setMutedWithFlag(boolean flag, boolean flag1)
    {
        ImageButton imagebutton = speakerButton;
        int i;
        if (flag)
            i = R.drawable.ic_btn_vvm_speaker_off;
        else
            i = R.drawable.ic_btn_vvm_speaker_on;
        imagebutton.setImageResource(i);
        speakerButton.setEnabled(flag1);
    }

    @Override
    public final void showStatus2(int i)
    {
        // Positions past the end are clamped to the duration, so the bar never exceeds its max.
        playbackPosition = i;
        if (i > duration)
            playbackPosition = duration;
        updatePlaybackUi();
    }

    @Override
    public final void showError(int i)
    {
        // Code 0 moves the bar to its end; any other code prepares playback again from the file.
        if (i == 0)
        {
            playbackPosition = progressBar.getMax();
            progressBar.setProgress(playbackPosition);
        } else
        {
            startPlayback();
        }
    }

    @Override
    public final void onPlaybackStateChanged(int i)
    {
        com.lanrerex.integration.diagnostics.DebugLog.debug(6, (new StringBuilder()).append("playbackState ").append(i).toString());
        switch (i)
        {
        // States 1 and 3 show the play icon and refresh the send button; state 1 also resets the
        // position to 0. State 2 shows pause. State 4 disables both playback controls.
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

    @Override
    public final void onResult2(int i)
    {
        switch (i)
        {
        // Result 0 continues sending, 1 opens dialog 5 about from-name length, 2 removes the
        // from-name dialog so it is rebuilt next time.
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

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        boolean flag;
        try
        {
            // While the player is busy, touches are consumed and not delivered to any view. An
            // exception while dispatching is logged and also counts as consumed.
            if (player.isScreenDimmed())
                flag = true;
            else
                flag = super.dispatchTouchEvent(motionevent);
        }
        catch (Exception exception)
        {
            com.lanrerex.integration.diagnostics.DebugLog.info(6, exception.getMessage());
            flag = true;
        }
        return flag;
    }

    @Override
    protected final void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Request code 1 is the contact pick; -1 is Activity.RESULT_OK.
        if (i == 1 && j == -1)
        {
            ContactLookupResult contact = VnoteUtils.getContactDetails(this, intent.getData());
            if (contact != null)
            {
                int k = 0;
                if (contact.entries != null)
                    k = contact.entries.size();
                int l = 0;
                if (contact.attachments != null)
                    l = contact.attachments.size();
                // A contact with neither numbers nor emails only gets a notice; otherwise a list
                // of its addresses is shown to choose from.
                if (k == 0 && l == 0)
                {
                    busyDialog.showMessage(this, getString(R.string.no_contact_entries_found));
                    busyDialog.showAtDefault();
                } else
                {
                    String s = getString(R.string.unknown_sender);
                    if (!TextUtils.isEmpty(contact.title))
                        s = contact.title;
                    Vector vector = VnoteUtils.flattenContacts(contact);
                    ContactTypeAdapter adapter = new ContactTypeAdapter(this, vector);
                    AlertDialog alertdialog = (new android.app.AlertDialog.Builder(this)).setTitle(s).setAdapter(adapter, null).setPositiveButton(R.string.dialog_button_ok, new ForwardRecipientsListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();

                    alertdialog.show();
                    ListView listview = alertdialog.getListView();
                    // Choice mode 2 is ListView.CHOICE_MODE_MULTIPLE, so several addresses can be
                    // checked. It is set after show() because the list only exists then.
                    if (listview != null)
                        listview.setChoiceMode(2);
                }
            }
        }
    }
 
    @Override
    public final void onBackPressed()
    {
        // Back first closes the shared popup if it is up, and only otherwise leaves the screen.
        if (busyDialog.isVisible())
            busyDialog.cancel();
        else
            finish();
    }

    @Override
    public final void onClick(View view)
    {
        // All clicks are ignored while the player is busy.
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
                String s = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("preference_from_name", "");
                // Sending needs a saved from-name; without one dialog 4 asks for it, and sendVnote
                // then runs from onResult2.
                if (s != null && s.length() != 0)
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
                // The checkbox state is read after the click and copied into the field, then
                // written to the row at once, so the stored status always follows the UI.
                if (view == urgentCheckbox)
                {
                    CM_TwoLineCheckedTextView checktext = urgentCheckbox;
                    boolean flag1 = false;
                    if (checktext != null)
                    {
                        boolean flag = urgentCheckbox.isChecked();
                        flag1 = false;
                        if (flag)
                            flag1 = true;
                    }
                    urgent = flag1;
                    saveOptions();
                } else
                if (view == privateCheckbox)
                {
                    CM_TwoLineCheckedTextView checktext = privateCheckbox;
                    boolean flag1 = false;
                    if (checktext != null)
                    {
                        boolean flag = privateCheckbox.isChecked();
                        flag1 = false;
                        if (flag)
                            flag1 = true;
                    }
                    privacy = flag1;
                    saveOptions();
                }
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Recipient text is saved before the layout may be rebuilt and restored after, since a new
        // editor starts empty.
        recipientText = recipientEditor.getText().toString();
        applyOrientation(configuration.orientation);
        recipientEditor.setText(recipientText);
        recipientEditor.requestFocus();
        urgentCheckbox.setChecked(urgent);
        privateCheckbox.setChecked(privacy);
        // Lifecycle event 4 tells the player a configuration change happened.
        player.handleCommand(4);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuitem)
    {
        // While the player is busy the menu item is consumed and does nothing.
        if (player.isScreenDimmed())
            return true;
        boolean flag;
        switch (menuitem.getItemId())
        {
        case 100000:
            VnoteUtils.showRecentList(this, this);
            flag = true;
            break;

        default:
            flag = false;
            break;
        }
        return flag;
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setTitle(R.string.title_vnotes_forward_form);
        Bundle bundle1;
        // Saved instance state takes priority over the launch intent extras.
        if (bundle == null)
            bundle1 = getIntent().getExtras();
        else
            bundle1 = bundle;
        if (bundle1 != null)
        {
            urgent = bundle1.getBoolean("urgency");
            privacy = bundle1.getBoolean("privacy");
            forwardDir = bundle1.getInt("forward_vnotedir");
            forwardVnoteId = bundle1.getInt("forward_vnoteid");
            playbackPosition = bundle1.getInt("playback_pos");
            vnoteId = bundle1.getInt("vnoteid");
            filename = bundle1.getString("filename");
            fileType = bundle1.getInt("fileType");
            orientation = bundle1.getInt("orientation");
            recipientText = bundle1.getString("recipientEditString");
        }
        // Views must exist before the early finish below, because onStart/onResume may still run
        // and use them.
        applyOrientation(getResources().getConfiguration().orientation);
        getWindow().setSoftInputMode(2);
        // A missing or non-positive source id finishes with result 7. busyDialog and player then
        // stay null, which later lifecycle methods would dereference.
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

    @Override
    protected final Dialog onCreateDialog(int i)
    {
        AlertDialog alertdialog;
        switch (i)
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
        super.onDestroy();
        // Only a real finish without sending deletes the draft row; a configuration-driven destroy
        // keeps it.
        if (isFinishing() && !sent && vnoteId > 0)
            VnoteUtils.isVnoteInDir(getApplicationContext(), vnoteId, 0);
        try
        {
            if (player != null)
                player.handleCommand(5);
            // The player is released only on a real finish. release() runs without the null check
            // above, and any exception is caught and logged.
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

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyevent)
    {
        boolean flag;
        if (player.isScreenDimmed())
        {
            flag = true;
        } else
        {
            // Action 0 is ACTION_DOWN. Key codes 24 and 25 are volume up/down and route to the
            // player; 4 is Back, which asks to discard instead of going through onBackPressed.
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
            flag = super.onKeyDown(i, keyevent);
        }
        return flag;
    }

    @Override
    protected final void onPause()
    {
        super.onPause();
        player.handleCommand(2);
        VnoteManager.getInstance().setActivity((Activity) null, 0);
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user drags update the position, and not in state 2, where the player's own position
        // updates are used.
        if (flag && player.getPlayState() != 2)
            showStatus2(i);
    }

    @Override
    protected final void onResume()
    {
        super.onResume();
        player.handleCommand(3);
        VnoteManager.getInstance().setActivity(this, 2);
        // Draft creation runs once: vnoteId 0 means no row yet. A restored id skips it and reuses
        // the existing row.
        if (vnoteId == 0)
        {
            com.lanrerex.integration.holders.IntRef intref = new com.lanrerex.integration.holders.IntRef((byte)0);
            ContentValues contentvalues = new ContentValues();
            String s = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("preference_from_name", null);
            boolean flag;
            if (!VnoteUtils.hasLineSpace())
            {
                setResult(3);
                flag = false;
                finish();
            } else
            {
                vnoteId = VnoteUtils.createVnote(getApplicationContext(), s, recipientEditor.getRecipientAddresses(), recipientEditor.getRecipientText(), "", "", intref);
                if (vnoteId == 0)
                {
                    com.lanrerex.integration.diagnostics.DebugLog.error(6, "row could not be generated", new Object[0]);
                    setResult(6);
                    flag = false;
                    finish();
                } else
                {
                    String as[] = new String[9];
                    as[0] = "sender_email";
                    as[1] = "sender_mdn";
                    as[2] = "uri";
                    as[3] = "sent_timestamp";
                    as[4] = "guid";
                    as[5] = "duration";
                    as[6] = "file_size";
                    as[7] = "file_type";
                    as[8] = "filename_only";
                    // Column indexes below follow this array's order, e.g. index 5 is duration and
                    // 8 is filename_only.
                    Cursor cursor = VnoteUtils.queryVnote(getApplicationContext(), forwardDir, forwardVnoteId, as);
                    if (cursor == null)
                    {
                        com.lanrerex.integration.diagnostics.DebugLog.error(6, "no vnote entry found to forward", new Object[0]);
                        setResult(7);
                        flag = false;
                        finish();
                    } else
                    if (cursor.moveToFirst())
                    {
                        String s1 = cursor.getString(0);
                        String s2 = cursor.getString(1);
                        String s3 = cursor.getString(2);
                        String s4 = cursor.getString(4);
                        long l = cursor.getLong(3);
                        int j = cursor.getInt(6);
                        duration = cursor.getInt(5);
                        fileType = cursor.getInt(7);
                        filename = cursor.getString(8);
                        cursor.close();
                        String s5;
                        // The previous sender is the MDN if present, else the email, else empty.
                        if (s2 != null && s2.length() > 0)
                            s5 = s2;
                        else
                        if (s1 != null && s1.length() > 0)
                            s5 = s1;
                        else
                            s5 = "";
                        contentvalues.put("previous_sender", s5);
                        // For source directory 5 the uri is cleared and the MIME parts are copied
                        // from the source; other directories get a new MIME row built from the
                        // file data instead.
                        if (forwardDir == 5)
                        {
                            s3 = "";
                            com.lanrerex.integration.holders.IntRef intref1 = new com.lanrerex.integration.holders.IntRef((byte)0);
                            VnoteUtils.saveVnoteFiles(forwardVnoteId, vnoteId, intref1);
                            if (intref1.value != 0)
                            {
                                com.lanrerex.integration.diagnostics.DebugLog.error(6, "MIME row could not be generated", new Object[0]);
                                setResult(6);
                                flag = false;
                                finish();
                                flag = false;
                            } else
                            {
                                flag = true;
                            }
                        } else
                        {
                            flag = true;
                        }
                        if (flag)
                        {
                            contentvalues.put("uri", s3);
                            contentvalues.put("sent_timestamp", Long.valueOf(l));
                            contentvalues.put("forward_to_guid", s4);
                            VnoteUtils.updateVnote(getApplicationContext(), vnoteId, contentvalues);
                            flag = true;
                            if (forwardDir != 5)
                            {
                                flag = VnoteUtils.saveMimeInfo(getApplicationContext(), vnoteId, filename, fileType, duration, j);
                                if (!flag)
                                {
                                    com.lanrerex.integration.diagnostics.DebugLog.error(6, "MIME row could not be generated", new Object[0]);
                                    setResult(6);
                                    finish();
                                }
                            }
                        }
                        // Playback is prepared only when every copy step succeeded; any failure
                        // has already set a result code and called finish().
                        if (flag)
                            startPlayback();
                    } else
                    {
                        cursor.close();
                        com.lanrerex.integration.diagnostics.DebugLog.error(6, "no vnote entry found to forward", new Object[0]);
                        setResult(7);
                        flag = false;
                        finish();
                    }
                }
            }
            // finish() may run twice on failure paths; the return skips requestFocus on a closing
            // screen.
            if (!flag)
            {
                finish();
                return;
            }
        }
        recipientEditor.requestFocus();
    }

    @Override
    protected final void onStart()
    {
        super.onStart();
        player.handleCommand(0);
        com.lanrerex.integration.holders.IntRef intref = new com.lanrerex.integration.holders.IntRef((byte)0);
        // A source in directory 3 is marked safe through VnoteManager while this screen is
        // visible; a non-zero result ends the screen. onStop clears the mark with setSafe(0, 0).
        if (forwardDir == 3)
        {
            com.lanrerex.integration.app.VnotesServiceManager.getInstance();
            int i = forwardVnoteId;
            com.lanrerex.integration.app.VnotesServiceManager.applySendState(i, 3, intref);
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

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
        // Seek is clamped to the duration, and the UI updates only when the player accepts the
        // seek.
        seeking = false;
        int i = seekbar.getProgress();
        if (i > duration)
            i = duration;
        if (player.isPositionValid(i))
            showStatus2(i);
    }
}
