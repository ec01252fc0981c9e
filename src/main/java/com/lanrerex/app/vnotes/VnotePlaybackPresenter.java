/*
 * Drives one vnote playback screen through the shared VnotePlaybackLayout. loadPlayback pulls a
 * message from the folder's VnoteCache, or queries the database and caches the result, then picks
 * a playback mode and fills the sender, timestamp, path and recipient fields. refreshView uses
 * those fields to set the action flags, the date line and the header, then loads the transcript or
 * shows the player for that mode. loadVnoteText reads the transcript from a parsed response or a
 * plain file, shows it with showText and finishes with updateButtons, which toggles the trial,
 * upsell and subscribe views. loadPlayback must run before refreshView or bind, because every
 * later step reads the fields it sets.
 */
package com.lanrerex.app.vnotes;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ActionMode;
import android.view.View;

import com.lanrerex.core.Clock;
import com.lanrerex.vnotes.VnoteSnapshot;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.integration.contacts.ContactInfo;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.DateUtil;
import com.lanrerex.auth.DateTime;
import com.lanrerex.util.StringUtil;
import com.lanrerex.response.ParsedResponse;
import com.lanrerex.response.ResponseParser;

import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Many layout views are created lazily by the layout's inflate methods, so most view access here
 * first checks for null or inflates.
 */
public final class VnotePlaybackPresenter {

    final VnotePlaybackLayout layout;

    /**
     * listPosition and listOffset start at -1 in the constructor; this class only stores and
     * returns them.
     */
    protected int listPosition;
    private int vnoteId = -1;
    protected int listOffset;
    /**
     * Set by refreshView from the folder type, sender and timestamp; other classes read them
     * directly.
     */
    protected boolean deleteEnabled;
    protected boolean callEnabled;
    protected boolean replyEnabled;
    protected boolean forwardEnabled;
    /**
     * Directory id taken from the form at construction. Folders 1, 3, 5 and 6 take different
     * branches throughout, and folder 5 also reads files from the vnote folder on external
     * storage.
     */
    private int folderType;
    /**
     * Bit mask copied from the PlaybackRequest; updateButtons tests bits 0x200 and 0x8000, and
     * loadPlayback derives transcribed from it.
     */
    private long flags;
    private boolean  transcribed;
    /**
     * 0 until loadPlayback sets 1, 2, 3 or 4. Mode 3 uses audioPath and a parsed response, mode 2
     * uses textPath, and the other values show only the player.
     */
    private int playbackMode;
    private String textPath;
    private String audioPath;
    private int mediaType;
    /**
     * progress is kept within 0..duration by updateProgress, and the seek bar max is set to
     * duration.
     */
    private int duration;
    private int progress;
    private String displayName;
    private String senderName;
    private String senderAddress;
    /**
     * Email-style address from the request. senderAddress falls back to it when displayName is
     * empty.
     */
    private String rawAddress;
    private String toNumbers; // The numbers separated by comma
    private String ccNumbers;
    private String forwardInfo;
    private int numberCount;
    /**
     * TO numbers first, then CC numbers, split on commas; numberCount caches its size.
     */
    private Vector numbers;

    /**
     * Stored in seconds and multiplied by 1000 before formatting. A value of 0 marks a placeholder
     * or live message.
     */
    private long timestamp;

    /**
     * Parsed response for the message. loadVnoteText parses a new one only while this is null, so
     * a value from bind or the cache is reused.
     */
    private ParsedResponse playback;

    public VnotePlaybackPresenter(VnotePlaybackLayout layout) {
        this.layout = layout;
        this.flags = 0;
        this.transcribed = false;

        numbers = new Vector();
        listPosition = -1;
        listOffset = -1;

        // Reads the directory id right away, so the layout's form must already exist when the
        // presenter is built.
        this.folderType = layout.form.getDirId();
    }

    /**
     * Returns true if this is a welcome greeting message
     */
    private boolean isWelcomeGreeting() {
        // Reads the title already shown, so it depends on updateHeader having set nameText.
        String name = layout.nameText.getText().toString();
        // Exact, case-sensitive match against two fixed titles. updateButtons treats a match as
        // choosing the Spanish strings.
        return (name.equals("Bienvenido al correo de voz") ||
                name.equals("Acerca del Correo de Voz a Texto"));
    }

    /**
     * Loads a transcript and shows it
     */
    private void loadVnoteText(String transcriptFilename)
    {
        // Stays true unless the filename is empty or the read fails; a false value hides the
        // transcript view at the end.
        boolean did_load_text = true;

        EventTask.isTracing();

        try
        {
            if (!TextUtils.isEmpty(transcriptFilename))
            {
                String text = null;

                // In mode 3 the text comes from the parsed response, not from the file contents.
                if (playbackMode == 3)
                {
                    if (playback == null)
                    {
                        String fullPath = null;
                        // Folder 5 parses the named asset inside the external vnote folder; other
                        // folders parse the file by name.
                        if (folderType == 5) {
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                            fullPath = path + "/" + VnoteUtils.getVnoteFolderName();
                            playback = ResponseParser.parseAsset(fullPath, transcriptFilename);
                        } else {
                            playback = ResponseParser.parseFile(transcriptFilename);
                        }
                    }

                    if (playback != null)
                    {
                        // The text is the contact label, with the address added after a blank line
                        // when one exists, for example label "A" and address "B" give "A\n\nB".
                        String text2 = VnoteUtils.getContactAddress(playback);
                        text = VnoteUtils.getContactLabel(playback);
                        if (!TextUtils.isEmpty(text2))
                        {
                            text += "\n\n" + text2;
                        }
                    }
                }
                else // Local txt file
                {
                    // A null fullPath selects the app's internal storage for both the stream and
                    // the length.
                    String fullPath = null;
                    if (folderType == 5) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        fullPath = path + "/" + VnoteUtils.getVnoteFolderName();
                    }

                    FileInputStream stream = null;
                    if (fullPath == null) {
                        stream = FileStreams.openInternalInput(transcriptFilename);
                    } else {
                        stream = FileStreams.openInputStream(fullPath, transcriptFilename);
                    }

                    // The length is fetched separately from the stream and cast to int to size the
                    // buffer.
                    int fileLength = 0;
                    if (fullPath == null) {
                        fileLength = (int) FileStreams.internalFileLength(transcriptFilename); 
                    } else {
                        fileLength = (int) FileStreams.fileLength(fullPath, transcriptFilename);
                    }

                    // One read into a buffer of the file's length, then decoded with the platform
                    // default charset.
                    byte[] b = new byte[fileLength];
                    stream.read(b);
                    stream.close();
                    text = new String(b);
                    // Carriage returns become spaces, so "a\r\nb" shows as "a \nb".
                    text = text.replace('\r', ' ');
                }

                // A failure while showing the text is only logged.
                try
                {
                    // Has its own catch so a display failure is logged without clearing
                    // did_load_text, which keeps the view from being hidden.
                    showText(text);
                }
                catch (Exception e)
                {
                    Logger.logError(6,
                                    "Exception in getVnoteText: " + e,
                                    new Object[0]);
                }
            }
            else
            {
                did_load_text = false;
            }
        }
        catch (Exception e)
        {
            // Any failure while parsing or reading marks the load as failed, so the transcript
            // view is hidden below.
            did_load_text = false;
            Logger.logError(6,
                            "Exception in getVnoteText: " + e,
                            new Object[0]);

        }

        EventTask.isTracing();

        // Hides the view only when it has already been inflated.
        if (!did_load_text && layout.transcriptedText != null)
        {
            layout.transcriptedText.setVisibility(View.GONE);
        }

        // Runs on success and on failure, so the upsell and trial views always match the new
        // state.
        updateButtons();
    }

    /**
     * Display the transcribed text
     */
    private void showText(String text)
    {
        if (text == null) {
            // A null transcript shows as empty text rather than failing in setText.
            text = "";
        }

        // Inflates first, because everything below uses transcriptedText.
        layout.inflateTranscriptViews();

        boolean isSystemMessage = VnoteUtils.isExpiryNoticeAddress(rawAddress);

        // The layout's showTranscript flag alone decides whether the text view is shown.
        if (layout.showTranscript)
        {
            layout.transcriptedText.setVisibility(View.VISIBLE);
        }
        else
        {
            layout.transcriptedText.setVisibility(View.GONE);
        }

        if (isSystemMessage)
        {
            // This can have an embelished text field.
            String subtitle = VnoteUtils.getPlanSubtitle(playback);
            // System messages prefer the plan subtitle rendered as HTML, and the link movement
            // method makes its links clickable; a blank subtitle falls back to the plain text.
            layout.transcriptedText.setText(
                    StringUtil.isBlank(subtitle) ? text : Html.fromHtml(subtitle));
            layout.transcriptedText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            layout.transcriptedText.setText(text);
        }

        // Setup text selection support.

        if (folderType != 1)
        {
            // Text selection is set up outside folder 1: below API 14 the form links the view,
            // otherwise a custom selection action-mode callback from the form is attached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                layout.form.linkTextView(layout.transcriptedText);
            }

            else
            {
                ActionMode.Callback callback = layout.form.createLinkCallback(layout.transcriptedText);
                layout.transcriptedText.setCustomSelectionActionModeCallback(callback);
            }
        }
    }

    final int getVnoteId() {
        return vnoteId;
    }

    final void setVnoteId(int id) {
        vnoteId = id;
    }

    /**
     * Returns the position of the cursor
     * @return the list position
     */
    final int getListPosition() {
        return listPosition;
    }

    /**
     * Set the cursor position
     * @param pos the list position
     */
    final void setListPosition(int pos) {
        listPosition = pos;
    }

    /**
     * Bind the media file to the presenter
     * @param filename the file name
     */
    final void bind(String filename, ParsedResponse playback) {
        // Replaces the path and parsed response, then loads the transcript using audioPath as the
        // file name. In mode 3 a non-null playback skips parsing.
        this.audioPath = filename;
        this.playback = playback;

        loadVnoteText(audioPath);
    }

    /**
     * Sets the player icon visible
     * @param visible the player icon status
     */
    final void setPlayerVisible(boolean visible) {
        // Only acts when both buttons exist. true shows play and hides pause, false does the
        // reverse.
        if ((layout.playButton != null) && (layout.pauseButton != null)) {
            if (visible) {
                layout.pauseButton.setVisibility(View.GONE);
                layout.playButton.setVisibility(View.VISIBLE);
            } else {
                layout.playButton.setVisibility(View.GONE);
                layout.pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the on/off speaker icon
     * @param audioEnabled audio enabled flag
     */
    final void setButtonsVisible(boolean audioEnabled, boolean showFocus) {
        if ((layout.speakerOnButton != null) && (layout.speakerOffButton != null)) {
            // Both branches show the speaker icon that matches audioEnabled; with showFocus the
            // shown button is also enabled.
            if (!showFocus) {
                if (audioEnabled) {
                    layout.speakerOffButton.setVisibility(View.GONE);
                    layout.speakerOnButton.setVisibility(View.VISIBLE);
                } else {
                    layout.speakerOnButton.setVisibility(View.GONE);
                    layout.speakerOffButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (audioEnabled) {
                    layout.speakerOffButton.setVisibility(View.GONE);
                    layout.speakerOnButton.setVisibility(View.VISIBLE);
                    layout.speakerOnButton.setEnabled(true);
                } else {
                    layout.speakerOnButton.setVisibility(View.GONE);
                    layout.speakerOffButton.setVisibility(View.VISIBLE);
                    layout.speakerOffButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Get the list offset from top
     * @return the value
     */
    final int getListOffset() {
        return listOffset;
    }

    /**
     * Set the list offset from top
     */
    final void setListOffset(int offset) {
        listOffset = offset;
    }

    /**
     * Sets the focusable properties for all layout objects
     * @param focusable the objects focusable properties
     */
    final void setAllFocusable(boolean focusable) {
        // Each view may still be uninflated, so each is checked on its own.
        if (layout.scrollView != null) {
            layout.scrollView.setFocusable(focusable);
        }

        if (layout.transcriptedText != null) {
            layout.transcriptedText.setFocusable(focusable);
        }

        if (layout.stubText != null) {
            layout.stubText.setFocusable(focusable);
        }

        if (layout.learnMoreText != null) {
            layout.learnMoreText.setFocusable(focusable);
        }

        if (layout.subscribeButtonText != null) {
            layout.subscribeButtonText.setFocusable(focusable);
        }

        if (layout.seekBar != null) {
            layout.seekBar.setFocusable(focusable);
        }

        if ((layout.playButton != null) && (layout.pauseButton != null)) {
            layout.playButton.setFocusable(focusable);
            layout.pauseButton.setFocusable(focusable);
        }

        if ((layout.speakerOnButton != null) && (layout.speakerOffButton != null)) {
            layout.speakerOnButton.setFocusable(focusable);
            layout.speakerOffButton.setFocusable(focusable);
        }
    }

    /**
     * Sets the media player info
     */
    final void refreshView() {

        String dateText = "";

        int dateVisibility = View.VISIBLE;

        // First lets initialize to default states for the buttons.
        replyEnabled = true;
        callEnabled = true;
        forwardEnabled = true;
        // Delete is off for folders 1 and 6 and on for every other folder.
        deleteEnabled = (folderType == 1 ||
                folderType == 6 ?
                false :
                true);

        // Folders 3, 5 and 6 decide the flags from the sender; folder 1 decides them from the
        // first recipient.
        if (folderType == 3 || folderType == 5 || folderType == 6)
        {
            // A zero timestamp marks a placeholder: no date, no reply and no call.
            final boolean isPlaceholderMsg = (timestamp == 0);
            final boolean isSystemMessage = VnoteUtils.isExpiryNoticeAddress(this.rawAddress);
            boolean voicemailFromMyNumber = false;
            boolean hasUnknownSender = false;

            if (isPlaceholderMsg) {
                // Placeholder message.
                dateVisibility = View.GONE;

                replyEnabled = false;
                callEnabled = false;
            } else {
                // With a null sender both flags stay false, so reply and call are only limited by
                // the checks below.
                if (senderAddress != null)
                {
                    hasUnknownSender = senderAddress.startsWith("unknown@");
                    String myNumber = VnoteManager.getInstance().getSendFailAddr();

                    // Marks the message as from the user's own number when the sender starts with
                    // that number or is empty.
                    voicemailFromMyNumber =
                            (senderAddress.startsWith(myNumber) ||
                             TextUtils.isEmpty(senderAddress));

                    // A sender that is not a global phone number, an unknown@ sender or a system
                    // message cannot be replied to or called.
                    if (!PhoneNumberUtils.isGlobalPhoneNumber(senderAddress) ||
                         hasUnknownSender || isSystemMessage)
                    {
                        replyEnabled = false;
                        callEnabled = false;
                    }
                }
            }

            // Recomputed from scratch, so in these folders call depends only on these four
            // conditions and the folder 6 rule below.
            callEnabled = (!isPlaceholderMsg &&
                           !voicemailFromMyNumber &&
                           !hasUnknownSender &&
                           !isSystemMessage);

            if (folderType == 6) {
                callEnabled = false;
            }

            if (isPlaceholderMsg) {
                dateText = "";
            } else {
                // Seconds are turned into milliseconds; these folders show the relative day first
                // and then the time.
                String formatedTime = DateUtil.formatDate(timestamp*1000, layout.form.getPlayerSetting());
                String dateStr = DateTime.formatRelativeDay(timestamp*1000, 1);
                dateText = dateStr + " " + formatedTime;
            }
        }
        else if (folderType == 1)
        {
            // Folder 1 shows the time first and then the relative day. With no numbers the date
            // line stays visible but empty.
            String dateStr = DateTime.formatRelativeDay(timestamp*1000, 1);
            String formatedTime = DateUtil.formatDate(timestamp*1000, layout.form.getPlayerSetting());

            if (numberCount > 0)
            {
                // Only the first recipient is checked for a global phone number.
                if (!PhoneNumberUtils.isGlobalPhoneNumber((String) numbers.get(0)))
                {
                    replyEnabled = false;
                    callEnabled = false;
                }

                if (timestamp != 0)
                {
                    dateText = formatedTime + " " + dateStr;
                }
                else
                {
                    dateVisibility = View.GONE;
                }

                // Call is always off in folder 1 once any number exists.
                callEnabled = false;
            }
        }

        layout.dateText.setVisibility(dateVisibility);
        layout.dateText.setText(dateText);

        // Runs before loadVnoteText, because isWelcomeGreeting in updateButtons reads the name
        // that updateHeader sets.
        updateHeader();

        // Setup the mediaplayer at the top.

        if (playbackMode == 3)
        {
            // Mode 3 passes audioPath as the transcript file and shows the player; mode 2 passes
            // textPath and hides the player.
            String filename = audioPath;

            // Allows the audio to play.
            layout.audioPlayerLayout.setVisibility(View.VISIBLE);

            loadVnoteText(filename);
        }
        else if (playbackMode == 2)
        {
            String filename = textPath;

            // Disallow audio showing by removing its visibility.
            layout.audioPlayerLayout.setVisibility(View.GONE);

            // Show the transcribed message inside of the scrollview.
            loadVnoteText(filename);
        }
        else
        {
            // Disallow text showing by removing its visibility.
            if (layout.transcriptedText != null){
                // For the other modes the transcript stays hidden and only the player is shown;
                // updateButtons still runs because no text load is made.
                layout.transcriptedText.setVisibility(View.GONE);
            }

            // Allows the audio to play.
            layout.audioPlayerLayout.setVisibility(View.VISIBLE);

            updateButtons();
        }
    }

    /**
     * Preinitialize the stuff. The info is stored in the cache.
     * @param msgId the message id
     * @return true if loading is successful
     */
    final boolean loadPlayback(int msgId) {
        PlaybackRequest info;
        int         resultCode = 0;

        // Carries the result code out of the lookup; 27 marks a failed retrieve.
        IntHolder resultCodeH = new IntHolder();

        // Reference the correct cache to pull from.
        VnoteCache vnoteCache = VnoteManager.getVnoteCache(folderType);

        // See if this info is in the cache already
        info = vnoteCache.peekVnote(msgId);
        if (info != null)
        {
            String[] name = info.getDisplayNames();
            if (name == null)
            {
                String transcriptId = info.getTranscript();
                if (!TextUtils.isEmpty(transcriptId)) {
                    VnoteCache.loadVnoteInfo(layout.form, msgId, folderType, info);
                }
            }
        } else {

            // Query the vnote database.
            Cursor cursor = vnoteCache.queryById(layout.form,
                                                 msgId,
                                                 CM_VnoteLazyLoadForm.VNOTE_PROJECTION);

            // A null cursor and an empty cursor both count as a failed retrieve and set code 27.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Builds a new request from the first row, adds the extra details, closes the
                    // cursor and caches the result, so the next call for this id is a cache hit.
                    info = new PlaybackRequest();

                    VnoteSnapshot vnoteInfoEntry = VnoteUtils.readInboxRow(cursor);
                    VnoteCache.fillVnoteInfo(layout.form, vnoteInfoEntry, info);
                    VnoteCache.loadVnoteInfo(layout.form, msgId, folderType, info);

                    // Release the cursor after the query.
                    cursor.close();

                    vnoteCache.updateVnote(msgId, info);
                } else {
                    cursor.close();

                    Logger.logError(6,
                                    "Vnote retrieve failed " + msgId,
                                    new Object[0]);
                    info = null;

                    resultCode = 27;
                    resultCodeH.value = resultCode;
                }
            } else {
                Logger.logError(6,
                                "Vnote retrieve failed " + msgId,
                                new Object[0]);
                info = null;

                resultCode = 27;
                resultCodeH.value = resultCode;
            }
        }

        // Reads the code back from the holder. It is non-zero only on the failure paths, which
        // also leave info null.
        resultCode = resultCodeH.value;

        // On failure the screen's form is finished and the caller gets false, so no field below is
        // updated.
        if (info == null || (resultCode != 0)) {
            Logger.logError(6,
                            "Invalid playbackInfo",
                            new Object[0]);
            layout.form.finish();

            return false;
        }

        // Only the first timestamp is used, so the array must have at least one entry.
        long[] timestamps = info.getTimestamps();

        // The phone number entries hold the file paths: entry 0 is the text path and entry 1, when
        // present, the audio path.
        int totalPhoneNumbers = info.getPhoneNumbers().length;

        // With no entries the mode, paths and media type keep their previous values.
        if (totalPhoneNumbers > 0) {
            int[] numberTypes = info.getNumberTypes();

            boolean isMultiMedia = (totalPhoneNumbers > 1);
            // The first entry's type decides playability, audio-ness and the mode.
            int firstMediaType = numberTypes[0];
            boolean hasValidMediaType = CM_VnotePlaybackForm.isPlayableType(firstMediaType);
            boolean isRealAudio = VnoteUtils.isAudioType(firstMediaType);

            // Types that CM_VnotePlaybackForm does not accept as playable are stored as 0.
            mediaType = hasValidMediaType ? firstMediaType : 0;

            textPath = info.getPhoneNumbers()[0];
            audioPath = isMultiMedia ? info.getPhoneNumbers()[1] : "";

            // The audio path is only kept when some entry has type 2.
            if (!hasStatusTwo(numberTypes)) {
                audioPath = "";
            }

            // Example: two entries whose first type is audio and second type is 2 give a non-empty
            // audioPath and mode 3. One audio entry gives mode 1, one entry of type 1 gives mode
            // 2, and anything else gives mode 4.
            if (!TextUtils.isEmpty(audioPath) && isRealAudio) {
                enableAudioMode();
            } else if ((totalPhoneNumbers == 1) && isRealAudio) {
                playbackMode = 1;
            } else if ((totalPhoneNumbers == 1) &&
                        (firstMediaType == 1)) {
                // For remote text only.
                playbackMode = 2;
            } else {
                playbackMode = 4;
            }
        }

        duration = (int)info.getDuration();
        flags = info.getFlags();
        transcribed = VnoteUtils.isAudioBitSet(flags);
        toNumbers = info.getRecipientNumber(); // The numbers separated by comma
        ccNumbers = info.getRecipientName();
        forwardInfo = info.getForwardedText();
        displayName = info.getPhoneNumber();
        rawAddress = info.getEmailAddress();
        // The sender prefers the phone number and falls back to the raw address when that is
        // empty.
        senderAddress = TextUtils.isEmpty(displayName) ? rawAddress : displayName;
        timestamp = timestamps[0];
        senderName = info.getContactName();

        playback = info.getPlayback();
        // In mode 3, a missing parsed response is parsed from the audio file once and written back
        // to the cache so later loads reuse it.
        if (playbackMode == 3 &&
            playback == null &&
            !TextUtils.isEmpty(audioPath))
        {
            String fullPath = null;
            if (folderType == 5) {
                fullPath =
                    Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/" + VnoteUtils.getVnoteFolderName();
                playback = ResponseParser.parseAsset(fullPath, audioPath);
            } else {
                playback = ResponseParser.parseFile(audioPath);
            }

            if (playback != null)
            {
                info.setPlayback(playback);
                VnoteManager.getVnoteCache(folderType).updateVnote(msgId,info);
            }
        }

        // Initialize the numbers vector. Join TO and CC numbers.
        numbers.clear();
        if (( toNumbers != null ) && ( !toNumbers.equals("") ))
        {
            // StringTokenizer skips empty tokens, so "a,,b" adds only "a" and "b"; duplicates
            // between TO and CC are kept.
            StringTokenizer tok = new StringTokenizer(toNumbers, ",");
            while (tok.hasMoreTokens()) {
                numbers.add(tok.nextToken());
            }
        }
        if (( ccNumbers != null ) && ( !ccNumbers.equals("") ))
        {
            StringTokenizer tok = new StringTokenizer(ccNumbers, ",");
            while (tok.hasMoreTokens()) {
                numbers.add(tok.nextToken());
            }
        }

        // Cached count used by refreshView, updateHeader and findAudioSource instead of calling
        // size.
        numberCount = numbers.size();

        // Done. Return true
        return true;
    }

    /**
     * See whether any of the number types is 2
     * @param numberTypes the number types in the VnoteInfo object.
     * @return true if one of them is 2
     */
    private static boolean hasStatusTwo(int[] numberTypes) {
        // Linear scan that stops at the first 2; an empty array gives false.
        boolean result = false;

        for(int i=0; i<numberTypes.length; i++)
        {
            if (numberTypes[i] == 2) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Update the progress.
     * @param progress the current progress
     */
    final void updateProgress(int progress) {
        this.progress = progress;

        // Clamps to duration, so duration 60 with progress 75 stores 60.
        if (this.progress > this.duration) {
            this.progress = this.duration;
        }

        // The label shows time remaining while the seek bar shows time elapsed; in the example
        // above the label gets formatDuration(0).
        progress = this.duration - this.progress;
        String progress_string = DateUtil.formatDuration(progress);

        layout.playTimeText.setText(progress_string);
        layout.seekBar.setProgress(this.progress);
    }

    /**
     * Get the read flag for a message
     * @return the read flag
     */
    final boolean isTranscribed() {
        return transcribed;
    }

    /**
     * Call this to mark the message as transcribed
     */
    final void markTranscribed() {
        transcribed = true;
    }

    /**
     * Returns the duration value
     * @return the duration value
     */
    final int getDuration() {
        return duration;
    }

    /**
     * Returns the progress value
     * @return the progress value
     */
    final int getProgress() {
        return this.progress;
    }

    /**
     * Initialize the progress bar.
     */
    final void initProgressMax() {
        // Should run before updateProgress so the seek bar's scale matches the duration.
        layout.seekBar.setMax(getDuration());
    }

    /**
     * Sets the progress to the maximum of the seek bar.
     */
    final void syncProgressFromSlider() {
        // Moves the stored progress and the seek bar to the bar's maximum, the end of the message.
        progress = layout.seekBar.getMax();
        layout.seekBar.setProgress(progress);
    }

    /**
     * Allows the playback to enable audio mode.
     */
    final void enableAudioMode() {
        playbackMode = 3;
    }

    /**
     * Update the buttons
     */
    final void updateButtons()
    {
        // hasValidPath checks only the audio path; liveNow uses the same zero timestamp rule as
        // placeholders elsewhere.
        boolean hasValidPath = !TextUtils.isEmpty(audioPath);
        boolean liveNow = timestamp == 0;
        boolean isSystemMessage =
            VnoteUtils.isExpiryNoticeAddress(this.rawAddress);

        boolean spanish;
        // Only when the transcript views exist
        if (layout.hasTranscriptViews()) {
            // Service types 0, 1 and 2 are told apart below; 1 enables the free trial image and
            // the learn-more link.
            int serviceType = layout.form.getSubscriptionState();

            int freeTrialVisibility = View.GONE;
            int transcribedVisibility = View.GONE;
            int upsellVisibility = View.GONE;

            // The free trial image needs service type 1, a non-system message and no audio path.
            if ((serviceType == 1) &&
                 !isSystemMessage &&
                !hasValidPath) {
                freeTrialVisibility = View.VISIBLE;
            }

            // Only without content can the transcribed notice or the upsell appear.
            if (!hasContent()) {
                if (!isSystemMessage &&
                    !liveNow &&
                    !hasValidPath &&
                    folderType == 3) {

                    // The transcribed notice needs folder 3, a real dated message with no audio
                    // path, and both flag bits 0x200 and 0x8000 set.
                    final boolean trialEnabled =
                        (flags & 0x200L) > 0;
                    final boolean trialEligible =
                        (0x8000L & flags) > 0;

                    if (trialEnabled && trialEligible) {
                        transcribedVisibility = View.VISIBLE;
                    }
                }

                // The upsell takes the place of the transcribed notice whenever the service type
                // is not 0.
                if (transcribedVisibility != View.VISIBLE &&
                    serviceType != 0) {
                    upsellVisibility = View.VISIBLE;
                }
            }

            // Handle the free trial placeholder or the image
            if (freeTrialVisibility == View.VISIBLE) {
                // The help views are inflated when the image is still null, before it is made
                // visible.
                if (layout.freeTrialImage == null) {
                    layout.inflateHelpViews();
                }

                layout.freeTrialImage.setVisibility(freeTrialVisibility);
            } else {
                if (layout.freeTrialImage != null) {
                    layout.freeTrialImage.setVisibility(freeTrialVisibility);
                }
            }

            if ((upsellVisibility == View.VISIBLE) ||
                (transcribedVisibility == View.VISIBLE)) {
                if (layout.stubText == null) {
                    layout.inflateHelpViews();
                }

                layout.stubText.setVisibility(View.VISIBLE);
                String upsell;
                if (upsellVisibility == View.VISIBLE) {
                    // Language choice: a live message uses the greeting title, a system message
                    // with a parsed response uses its plan, and any other message uses the
                    // manager's setting.
                    if (liveNow) {
                        spanish = isWelcomeGreeting();
                    } else if (isSystemMessage && (playback != null)) {
                        spanish = VnoteUtils.isSpanishPlan(playback);
                    } else {
                        spanish = VnoteManager.isSpanish();
                    }

                    // Low two bits of the clock give 0 to 3. For example now = 13 gives 13 & 3 =
                    // 1, which picks upsell_3; 3 falls to default and keeps upsell_1.
                    final int upsellEntry = (int) (Clock.now() & 3L);

                    upsell =
                        layout.form.getString(
                            spanish ? R.string.upsell_1_es : R.string.upsell_1_en
                        );

                    switch (upsellEntry) {
                    default: {
                        break;
                    }
                    case 0: {
                        upsell =
                            layout.form.getString(
                                spanish ? R.string.upsell_2_es : R.string.upsell_2_en
                            );
                    } break;
                    case 1: {
                        upsell =
                            layout.form.getString(
                                spanish ? R.string.upsell_3_es : R.string.upsell_3_en
                            );
                    } break;
                    case 2: {
                        upsell =
                            layout.form.getString(
                                spanish ? R.string.upsell_4_es : R.string.upsell_4_en
                            );
                    } break;
                    }

                    layout.stubText.setText(upsell);

                    // Links in the upsell are wired to the layout callback, and the transcript is
                    // hidden so only the upsell shows.
                    LinkSpan.addLinks(layout.stubText,layout.callback);

                    layout.transcriptedText.setVisibility(View.GONE);
                } else {
                    // This is the "message transcribed" text.
                    upsell =
                        layout.form.getString(
                            R.string.message_transcribed
                        );
                    // The transcribed notice is rendered as HTML and always uses English, so
                    // spanish is reset.
                    layout.stubText.setText(Html.fromHtml(upsell));
                    spanish = false;
                }
            } else {
                if (layout.stubText != null) {
                    layout.stubText.setVisibility(View.GONE);
                }
                spanish = false;
            }

            // Enable and layout the buttons accordingly
            // for the upsell.
            if ((isSystemMessage || liveNow) &&
                (serviceType == 1 || serviceType == 2))
            {
                if (layout.subscribeTopSpacer == null) {
                    layout.inflateButtonViews();
                }

                // Recomputed for live and system messages; other messages cannot reach this
                // branch.
                if (liveNow) {
                    spanish = isWelcomeGreeting();
                } else if (isSystemMessage && (playback != null)) {
                    spanish = VnoteUtils.isSpanishPlan(playback);
                }

                layout.subscribeTopSpacer.setVisibility(View.VISIBLE);
                if (serviceType == 1) {
                    layout.learnMoreText.setVisibility(View.VISIBLE);
                    String buttonString =
                        layout.form.
                            getString(
                                spanish ?
                                    R.string.button_learn_about_trail_es :
                                    R.string.button_learn_about_trail_en
                            );
                    // Wrapping the label in an anchor with an empty href makes Html.fromHtml
                    // render it as a link.
                    String html =
                        "<a href=\'\'>"+buttonString+"</a>";

                    layout.learnMoreText.setText(Html.fromHtml(html));

                    // Expiry notices get the learn-more link but not the start-trial link.
                    if (!VnoteUtils.isExpiryNoticeAddress(rawAddress))
                    {
                        layout.subscribeButtonText.setVisibility(View.VISIBLE);
                        buttonString =
                            layout.form.
                                getString(
                                    spanish ?
                                        R.string.button_start_month_trail_es :
                                        R.string.button_start_month_trail_en
                                );
                        html =
                            "<a href=\'\'>"+buttonString+"</a>";

                        layout.subscribeButtonText.setText(Html.fromHtml(html));
                    }
                    else
                    {
                        layout.subscribeButtonText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // Service type 2 shows only the spacer.
                    layout.learnMoreText.setVisibility(View.GONE);
                    layout.subscribeButtonText.setVisibility(View.GONE);
                }
            }
            else
            {
                // Not in a state to need to see the button.
                if (layout.subscribeTopSpacer != null) {
                    layout.subscribeTopSpacer.setVisibility(View.GONE);
                }
                if (layout.learnMoreText != null) {
                    layout.learnMoreText.setVisibility(View.GONE);
                }
                // The subscribe link is hidden only for expiry notices or service types other than
                // 1; otherwise it keeps its current visibility.
                if (layout.subscribeButtonText != null &&
                   (VnoteUtils.isExpiryNoticeAddress(rawAddress) ||
                    serviceType != 1)) {
                    layout.subscribeButtonText.setVisibility(View.GONE);
                }
            }
        }
    }

    final boolean hasContent() {
        // Mode 3 needs an audio path and mode 2 a text path; every other mode has no content.
        return (playbackMode == 3) ?
                !TextUtils.isEmpty(audioPath) :
                (playbackMode == 2) ?
                !TextUtils.isEmpty(textPath) :
                 false;
    }

    /**
     * Query the media type of the vnote
     * @return the media type of the vnote
     */
    public final int getMediaType() {
        return mediaType;
    }

    final String getTextPath() {
        return textPath;
    }

    final String getAudioPath() {
        return audioPath;
    }

    final boolean hasTextOnly() {
        boolean result = false;

        // false in mode 2; in every other mode true when textPath is non-empty.
        result = (playbackMode == 2) ?
                  false :
                  !TextUtils.isEmpty(textPath);

        return result;
    }

    public final int getPlaybackMode() {
        return playbackMode;
    }

    final String getSenderName() {
        return senderName;
    }

    final String getSenderAddress() {
        return senderAddress;
    }

    final String getDisplayName() {
        return displayName;
    }

    final String getRawAddress() {
        return rawAddress;
    }

    final Vector getNumbers() {
        return numbers;
    }

    final String getCcNumbers() {
        return ccNumbers;
    }

    final String getToNumbers() {
        return toNumbers;
    }

    /**
     * Returns the message timestamp.
     * @return the timestamp
     */
    final long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the title properties
     */
    final void updateHeader() {
        Bitmap contactPicture = null;
        Uri uri = null;
        String name = null;
        // One-element array handed to findAudioSource as an out parameter for the contact lookup.
        int[] mediaType = new int[1];
        ContactInfo contact = null;
        int messageType = -1;

        // Nothing is updated until the message info layout exists.
        if (layout.messageInfoLayout != null) {
            name = "";
            String addr = "";

            if ((folderType == 3) ||
                (folderType == 5) ||
                (folderType == 6)) {
                boolean isPlaceholderMsg = (timestamp == 0);
                boolean isSystemMessage = VnoteUtils.isExpiryNoticeAddress(this.rawAddress);

                // The message type from the placeholder and system flags chooses the avatar for
                // the custom message.
                messageType = VnoteUtils.getMessageType(isPlaceholderMsg, isSystemMessage);

                // Placeholder and system messages get a generic avatar with no click actions and
                // no add-contact button.
                if (isPlaceholderMsg || isSystemMessage) {
                    boolean disableDefaultContactDialog = false;
                    // Custom Message
                    contactPicture = VnoteUtils.getContactAvatar( layout.form,
                                                                  null,
                                                                  disableDefaultContactDialog,
                                                                  VnoteManager.getInstance().getResourceIdAttr( layout.form,
                                                                                                  91,
                                                                                                  R.drawable.user_avatar),
                                                                  messageType);

                    // Don't allow anything on the avatar, since we know its a placeholder.
                    layout.contactImage.setOnClickListener(null);
                    layout.addContactImage.setVisibility(View.GONE);
                    layout.addContactImage.setOnClickListener(null);
                    layout.addContactDivider.setVisibility(View.GONE);

                }
                else
                {
                    // A known contact gets its avatar, or its contact URI when no bitmap is
                    // returned, and the add-contact button is hidden.
                    contact = findAudioSource(mediaType);

                    if (contact != null) {
                        contactPicture = VnoteUtils.getContactAvatar( layout.form,
                                                                      contact,
                                                                      false,
                                                                      VnoteManager.getInstance().getResourceIdAttr( layout.form,
                                                                                                      91,
                                                                                                      R.drawable.user_avatar),
                                                                      messageType);

                        if (contactPicture == null) {
                            uri = VnoteUtils.getContactUri(contact);
                        }

                        layout.contactImage.setOnClickListener(null);
                        layout.addContactImage.setVisibility(View.GONE);
                        layout.addContactImage.setOnClickListener(null);
                        layout.addContactDivider.setVisibility(View.GONE);
                    } else {
                        // An unknown sender gets a default avatar, and the add-contact button is
                        // shown with the form as its click listener.
                        contactPicture = VnoteUtils.getContactAvatar( layout.form,
                                                                      contact,
                                                                      true,
                                                                      VnoteManager.getInstance().getResourceIdAttr( layout.form,
                                                                                                      91,
                                                                                                      R.drawable.user_avatar),
                                                                      messageType);

                        layout.addContactImage.setVisibility(View.VISIBLE);
                        layout.addContactImage.setOnClickListener(layout.form);
                        layout.addContactDivider.setVisibility(View.VISIBLE);
                    }

                    // Global phone numbers are formatted for the address line; any other address
                    // is shown as it is.
                    addr = (PhoneNumberUtils.isGlobalPhoneNumber(senderAddress)) ?
                            VnoteUtils.formatPhoneNumber(senderAddress) :
                            senderAddress;

                    // get contact name
                    if (senderAddress != null &&
                        senderAddress.startsWith("unknown@"))
                    {
                        // An unknown@ sender shows the fixed unknown-sender string and leaves
                        // senderName unchanged.
                        name = layout.form.getString(R.string.unknown_sender);
                    }
                    else
                    {
                        // Name order: contact name, else the formatted address, else the stored
                        // name from loadPlayback, else the sender address, with phone numbers
                        // formatted. The result is written back to senderName, so later calls
                        // start from it.
                        String phoneNumber = senderName;

                        if (contact != null)
                        {
                            name = VnoteUtils.getContactName(contact);
                        }
                        else
                        {
                            name = VnoteUtils.formatAddress(senderAddress);
                        }

                        if (name == null)
                        {
                            // There is no contact name, use the stored name or the address
                            if (phoneNumber != null && phoneNumber.length() > 0)
                            {
                                if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber))
                                {
                                    name = VnoteUtils.formatPhoneNumber(phoneNumber);
                                }
                                else
                                {
                                    name = phoneNumber;
                                }
                            }
                            else
                            {
                                if (PhoneNumberUtils.isGlobalPhoneNumber(senderAddress))
                                {
                                    name = VnoteUtils.formatPhoneNumber(senderAddress);
                                }
                                else
                                {
                                    name = senderAddress;
                                }
                            }
                        }

                        senderName = name;
                    }
                }

                // For placeholder and system messages this is whatever loadPlayback stored, or
                // empty.
                name = (senderName == null) ? "" : senderName;

            }
            else if (folderType == 1 && numberCount > 0)
            {
                // Folder 1 takes its header from the first recipient; with no recipients name and
                // addr stay empty.
                String phoneNumber = (String)numbers.get(0);

                // Activation addresses get the activation avatar, a fixed title and non-clickable
                // images.
                if (VnoteUtils.isAutoActivationAddress(phoneNumber))
                {
                    // Activation Message
                    contactPicture = VnoteUtils.getContactAvatar( layout.form,
                                                                  null, false,
                                                                  VnoteManager.getInstance().getResourceIdAttr( layout.form,
                                                                                                  91,
                                                                                                  R.drawable.user_avatar),
                                                                  VoicemailMessageType.ACTIVATION_MESSAGE_TYPE.code);

                    name = layout.form.getString(R.string.voicemail_activation_message);

                    layout.contactImage.setClickable(false);
                    layout.addContactImage.setVisibility(View.GONE);
                    layout.addContactImage.setClickable(false);
                    layout.addContactDivider.setVisibility(View.GONE);
                }
                else
                {
                    int phoneNumberFormat = VoicemailMessageType.REGULARVOICEMAIL_MESSAGE_TYPE.code;
                    // Regular Message
                    String formalAddress = VnoteUtils.normalizeAddress(phoneNumber);

                    contact = findAudioSource(mediaType);
                    if (contact != null) {
                        contactPicture = VnoteUtils.getContactAvatar( layout.form,
                                                                      contact, false,
                                                                      VnoteManager.getInstance().getResourceIdAttr( layout.form,
                                                                                                      91,
                                                                                                      R.drawable.user_avatar),
                                                                      phoneNumberFormat);
                        if (contactPicture == null)
                        {
                            uri = VnoteUtils.getContactUri(contact);
                        }

                        layout.contactImage.setOnClickListener(null);
                        layout.addContactImage.setVisibility(View.GONE);
                        layout.addContactImage.setOnClickListener(null);
                        layout.addContactDivider.setVisibility(View.GONE);

                    } else {
                        contactPicture = VnoteUtils.getContactAvatar( layout.form,
                                                                      contact,
                                                                      true,
                                                                      VnoteManager.getInstance().getResourceIdAttr( layout.form,
                                                                                                      91,
                                                                                                      R.drawable.user_avatar),
                                                                      phoneNumberFormat);

                        layout.addContactImage.setVisibility(View.VISIBLE);
                        layout.addContactImage.setOnClickListener(layout.form);
                        layout.addContactDivider.setVisibility(View.VISIBLE);

                    }

                    // The name is the normalized address; addr is the formatted phone number when
                    // it is global.
                    name = (formalAddress!=null) ? formalAddress : "";
                    addr = (phoneNumber!=null) ?
                            (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber) ?  VnoteUtils.formatPhoneNumber(phoneNumber) : phoneNumber) :
                            "";
                }

            }

            // An empty name falls back to the address line.
            if (name.equals(""))
                name = addr;

            // Hide the address line when it repeats the name or is empty

            int emailVisibility = View.VISIBLE;

            // The address line is hidden when it repeats the name or is empty, for example when
            // both fell back to the same number.
            if (addr.equals(name) || addr.equals(""))
                emailVisibility = View.GONE;

            // Add a suffix to the name if this is a
            // forwarded message.
            if ((forwardInfo != null) && (forwardInfo.length() > 0)) {
                // Forwarded messages get a space and the forward string appended to the name.
                String fwd = " " + layout.form.getString(R.string.vnote_fwd_prefix);
                name = name.concat(fwd);
            }

            // Set the caller ID and phone number. Finally.
            layout.nameText.setText(name);
            layout.senderAddressText.setText(addr);
            layout.senderAddressText.setVisibility(emailVisibility);
            // A bitmap wins over the URI; with neither, the current image stays as it is.
            if (contactPicture != null) {
                layout.contactImage.setImageBitmap(contactPicture);
            } else if (uri != null) {
                layout.contactImage.setImageURI(uri);
            }
        }
    }

    /**
     * Folder 1 looks up the first recipient and returns null when there are none; every other
     * folder looks up the sender address. The array is passed through to lookupContact.
     */
    private ContactInfo findAudioSource(int[] outMediaType)
    {
        final ContactInfo result;
        if (folderType == 1)
        {
            result = (numberCount > 0) ?
                VnoteUtils.lookupContact((String)numbers.get(0), outMediaType) :
                null;
        }
        else
        {
            result =
                VnoteUtils.lookupContact(senderAddress, outMediaType);
        }
        return result;
    }
}
