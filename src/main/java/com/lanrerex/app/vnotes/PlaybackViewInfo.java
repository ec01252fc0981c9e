/*
 * Holds the state of one voice note on the playback screen and pushes it into the views held by a
 * PlaybackView2. loadPlaybackInfo must run first: it reads the note from the VnoteCache, or from a
 * database query whose row it then caches, and sets the source paths, playback type, timestamps,
 * addresses and recipient list. updateViews then uses those fields to set the button flags and the
 * date line, calls updateHeader for the name and avatar, and, except for message type 1, loads the
 * transcript text, which ends in updateControls setting up the trial, upsell and subscribe views.
 * The progress methods keep the seek bar and time labels in step with the duration loaded here.
 */
package com.lanrerex.app.vnotes;

import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;

import com.lanrerex.auth.DateTime;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.holders.IntRef;

import java.util.StringTokenizer;
import java.util.Vector;

public final class PlaybackViewInfo
{
    /**
     * Set by updateViews on every call; the call and contact flags start true there and are
     * cleared for zero timestamps, non-phone, unknown or expiry senders.
     */
    protected boolean callEnabled;
    
    /**
     * Set by updateViews, where it is recomputed from the timestamp and sender checks and then
     * forced false for message types 6 and 1 (when there are recipients).
     */
    protected boolean contactEnabled;
    
    /**
     * False for message types 1 and 6 and true for all other types, as set by updateViews.
     */
    protected boolean shareEnabled;
    
    /**
     * Set to true on every updateViews call; no branch in this class clears it.
     */
    protected boolean forwardEnabled;
    
    /**
     * Loaded from the list item's getDate value; updateControls tests bits 0x200 and 0x8000 of it
     * and the played state is derived from it.
     */
    private long flags;
    
    /**
     * Starts false, is derived from flags in loadPlaybackInfo and is set by markPlayed; nothing
     * here clears it after loading.
     */
    private boolean played;
    
    final PlaybackView2 views;
    
    /**
     * The first entry of the item's id array when isFileAvailable accepts it, otherwise 0.
     */
    private int mediaId;
    
    /**
     * First name of the list item; used as the text path when playbackType is 2.
     */
    private String remoteUrl;
    
    /**
     * Second name of the list item, kept only when the id array holds a 2; otherwise empty, which
     * rules out playback type 3 at load time.
     */
    private String localPath;
    
    /**
     * Parsed content of the local file; loaded from the cache item, parsed on demand, and reused
     * by loadText so the file is parsed at most once while it stays non-null.
     */
    private com.lanrerex.response.ParsedResponse audioData;
    
    /**
     * One of 1 to 4 as derived in loadPlaybackInfo; markLocalSource can force it to 3. Types 3 and
     * 2 decide which path loadText reads.
     */
    private int playbackType;
    
    /**
     * Fixed at construction from the form's getVnoteDir; the branches for 1, 3, 5 and 6 choose
     * header, date and control handling.
     */
    private int messageType;
    
    /**
     * Length used as the seek bar maximum and as the upper clamp in setProgress.
     */
    private int duration;
    
    private int progress;
    
    /**
     * Multiplied by 1000 before every date format call, so it is held in seconds; 0 is treated as
     * having no date and no caller.
     */
    private long timestamp;
    
    private String displayName;
    
    /**
     * The normalized number when present, otherwise the raw address; this is the value checked for
     * phone format, unknown and self senders.
     */
    private String address;
    
    /**
     * Kept apart from address because the expiry notice prefix is checked on this raw value.
     */
    private String rawAddress;
    
    private String normalizedNumber;
    
    /**
     * Size of recipientNumbers after it is filled; 0 makes the message type 1 branches skip the
     * header and contact lookup.
     */
    private int recipientCount;
    
    /**
     * Created once and cleared and refilled on each load, so a reference from getRecipientNumbers
     * sees later loads.
     */
    private Vector recipientNumbers;
    
    private String secondaryNumbers;
    
    private String recipients;
    
    private String forwardedBy;
    
    /**
     * Both offsets start at -1 and are only read and written through their accessors in this
     * class.
     */
    protected int startOffset;
    
    protected int endOffset;
    
    /**
     * Must be given a PlaybackView2 whose playbackForm is already set, since the message type is
     * read from it here and never changes afterwards.
     */
    public PlaybackViewInfo(PlaybackView2 views)
    {
        this.views = views;
        this.flags = 0;
        this.played = false;
        
        this.recipientNumbers = new Vector();
        this.startOffset = -1;
        this.endOffset = -1;
        
        this.messageType = views.playbackForm.getVnoteDir();
    }
    
    /**
     * Reads the transcript text for the given path and shows it, then always calls updateControls.
     * For playback type 3 the text is the contact label from the parsed audio data, plus a blank
     * line and the contact address when one exists; for other types the whole file is read as
     * bytes. Files for message type 5 are opened under the vnote folder on external storage,
     * others from internal storage. An empty path or a failed read hides the transcript view.
     */
    private void loadText(String path)
    {
        boolean loaded = false;
        try
        {
            if (!TextUtils.isEmpty(path))
            {
                String text;
                
                // Type 3 text comes from the parsed response rather than raw file bytes; a null
                // parse leaves text null, which showText displays as an empty string.
                if (playbackType == 3)
                {
                    if (audioData == null)
                    {
                        if (messageType == 5)
                        {
                            // Message type 5 keeps its files in the vnote folder on external
                            // storage, so the folder and the file name are passed separately.
                            audioData = com.lanrerex.response.ResponseParser.parseAsset(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName(), path);
                        }
                        else
                        {
                            audioData = com.lanrerex.response.ResponseParser.parseFile(path);
                        }
                    }
                    
                    if (audioData != null)
                    {
                        String contactAddress = VnoteUtils.getContactAddress(audioData);
                        text = VnoteUtils.getContactLabel(audioData);
                        
                        if (!TextUtils.isEmpty(contactAddress))
                        {
                            text += "\n\n" + contactAddress;
                        }
                    }
                    else
                    {
                        text = null;
                    }
                }
                else
                {
                    String folderPath = null;
                    if (messageType == 5)
                    {
                        folderPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();
                    }
                    
                    java.io.FileInputStream stream;
                    if (folderPath == null)
                    {
                        stream = com.lanrerex.integration.file.FileStreams.openInternalInput(path);
                    }
                    else
                    {
                        stream = com.lanrerex.integration.file.FileStreams.openInputStream(folderPath, path);
                    }
                    
                    // The buffer is sized from the stored file length, narrowed to int, and filled
                    // by one read call.
                    int fileLength;
                    if (folderPath == null)
                    {
                        fileLength = (int) com.lanrerex.integration.file.FileStreams.getInternalFileLength(path);
                    }
                    else
                    {
                        fileLength = (int) com.lanrerex.integration.file.FileStreams.getFileLength(folderPath, path);
                    }
                    
                    byte bytes[] = new byte[fileLength];
                    stream.read(bytes);
                    stream.close();
                    // Carriage returns become spaces so CRLF line ends show as a space and a line
                    // break rather than an extra control character.
                    text = new String(bytes).replace('\r', ' ');
                }
                
                // The text was read; a failure while showing it keeps the text view.
                loaded = true;
                
                showText(text);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing file, lands here and leaves loaded false when it
            // happened before the text was read.
            DebugLog.logError(6, "Exception in getVnoteText: " + e, new Object[0]);
        }
        
        if (!loaded)
        {
            // No text to show
            if (views.transcriptText != null)
            {
                views.transcriptText.setVisibility(View.GONE);
            }
        }
        
        updateControls();
    }
    
    /**
     * Linear scan for the value 2; an empty array returns false, which loadPlaybackInfo treats as
     * having no local file.
     */
    private static boolean containsType2(int[] types)
    {
        boolean found = false;
        
        int i = 0;
        while (i < types.length)
        {
            if (types[i] == 2)
            {
                found = true;
                break;
            }
            ++i;
        }
        return found;
    }
    
    /**
     * Looks up the contact for the message: the first recipient for message type 1, and the sender
     * address for every other type. Returns null for message type 1 with no recipients. The
     * phoneType array is passed straight to lookupContact.
     */
    private com.lanrerex.integration.contacts.ContactInfo findContact(int[] phoneType)
    {
        com.lanrerex.integration.contacts.ContactInfo contact = null;
        
        if (messageType == 1)
        {
            if (recipientCount > 0)
            {
                contact = VnoteUtils.lookupContact((String) recipientNumbers.get(0), phoneType);
            }
        }
        else
        {
            contact = VnoteUtils.lookupContact(address, phoneType);
        }
        
        return contact;
    }
    
    /**
     * Inflates the transcript view before it is touched, shows the text and, for message types
     * other than 1, hooks up the transcription selection menu: a context menu before API level 14
     * and an action mode callback on later levels, where the custom selection callback is
     * available.
     */
    private void showText(String transcript)
    {
        // A missing text is shown as empty
        String text = (transcript != null) ? transcript : "";
        
        views.inflateTranscript();
        
        views.transcriptText.setVisibility(View.VISIBLE);
        views.transcriptText.setText(text);
        
        if (messageType != 1)
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                views.playbackForm.attachTranscriptionMenu(views.transcriptText);
            }
            else
            {
                android.view.ActionMode.Callback actionCallback = views.playbackForm.createTranscriptionCallback(views.transcriptText);
                views.transcriptText.setCustomSelectionActionModeCallback(actionCallback);
            }
        }
    }
    
    /**
     * True only for a non-empty sender starting with the expiry notice prefix; null and empty give
     * false.
     */
    private static boolean isExpiryNotice(String sender)
    {
        return (!TextUtils.isEmpty(sender) && sender.startsWith("vtt_expiry_notice@"));
    }
    
    final int getStartOffset()
    {
        return this.startOffset;
    }
    
    final void setStartOffset(int offset)
    {
        this.startOffset = offset;
    }
    
    /**
     * Replaces the local path and parsed response together and reloads the text, so the new
     * response is used instead of parsing the path again.
     */
    final void setAudioSource(String path, com.lanrerex.response.ParsedResponse response)
    {
        this.localPath = path;
        this.audioData = response;
        loadText(this.localPath);
    }
    
    /**
     * Shows exactly one of play and pause; does nothing unless both buttons exist.
     */
    final void setPlayPauseState(boolean showPlay)
    {
        if (this.views.playButton != null && this.views.pauseButton != null)
        {
            if (showPlay)
            {
                this.views.pauseButton.setVisibility(View.GONE);
                this.views.playButton.setVisibility(View.VISIBLE);
            }
            else
            {
                this.views.playButton.setVisibility(View.GONE);
                this.views.pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Shows the speaker on button when speakerOn is true and the speaker off button otherwise.
     * With enable true the shown button is also enabled; with enable false its enabled state is
     * left as it was. Nothing happens unless both buttons exist.
     */
    final void setCallButtonState(boolean speakerOn, boolean enable)
    {
        if (this.views.speakerOnButton != null && this.views.speakerOffButton != null)
        {
            if (!enable)
            {
                if (speakerOn)
                {
                    this.views.speakerOffButton.setVisibility(View.GONE);
                    this.views.speakerOnButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.views.speakerOnButton.setVisibility(View.GONE);
                    this.views.speakerOffButton.setVisibility(View.VISIBLE);
                }
            }
            else if (speakerOn)
            {
                this.views.speakerOffButton.setVisibility(View.GONE);
                this.views.speakerOnButton.setVisibility(View.VISIBLE);
                this.views.speakerOnButton.setEnabled(true);
            }
            else
            {
                this.views.speakerOnButton.setVisibility(View.GONE);
                this.views.speakerOffButton.setVisibility(View.VISIBLE);
                this.views.speakerOffButton.setEnabled(true);
            }
        }
    }
    
    final int getEndOffset()
    {
        return this.endOffset;
    }
    
    final void setEndOffset(int offset)
    {
        this.endOffset = offset;
    }
    
    /**
     * Applies the same focusable state to each view that exists; the play/pause and speaker pairs
     * are changed only when both buttons of the pair exist.
     */
    final void setFocusableViews(boolean focusable)
    {
        if (this.views.scrollView != null)
        {
            this.views.scrollView.setFocusable(focusable);
        }
        
        if (this.views.transcriptText != null)
        {
            this.views.transcriptText.setFocusable(focusable);
        }
        
        if (this.views.stubText != null)
        {
            this.views.stubText.setFocusable(focusable);
        }
        
        if (this.views.learnMoreButton != null)
        {
            this.views.learnMoreButton.setFocusable(focusable);
        }
        
        if (this.views.subscribeButton != null)
        {
            this.views.subscribeButton.setFocusable(focusable);
        }
        
        if (this.views.seekBar != null)
        {
            this.views.seekBar.setFocusable(focusable);
        }
        
        if (this.views.playButton != null && this.views.pauseButton != null)
        {
            this.views.playButton.setFocusable(focusable);
            this.views.pauseButton.setFocusable(focusable);
        }
        
        if (this.views.speakerOnButton != null && this.views.speakerOffButton != null)
        {
            this.views.speakerOnButton.setFocusable(focusable);
            this.views.speakerOffButton.setFocusable(focusable);
        }
    }
    
    /**
     * Recomputes the call, contact, share and forward flags and the date line from the loaded
     * fields, refreshes the header, and then loads the transcript for the current playback type.
     * Must follow loadPlaybackInfo, since it reads address, timestamp and recipient fields set
     * there. For message type 1 it stops after the header and does not call updateControls.
     */
    final void updateViews()
    {
        int dateVisibility = View.VISIBLE;
        String dateLine = "";
        
        callEnabled = true;
        contactEnabled = true;
        forwardEnabled = true;
        
        if (messageType == 1 || messageType == 6)
        {
            shareEnabled = false;
        }
        else
        {
            shareEnabled = true;
        }
        
        // Example: a type 3 note from "unknown@host" with a nonzero timestamp gets namelessContact
        // true, so call and contact are disabled while the date stays visible.
        if (messageType == 3 ||
                messageType == 5 ||
                messageType == 6)
        {
            // A zero timestamp hides the date and disables call and contact regardless of the
            // sender.
            boolean zeroTimestamp = (timestamp == 0);
            boolean expiryMessage = isExpiryNotice(rawAddress);
            boolean selfSent = false;
            boolean namelessContact = false;
            
            if (zeroTimestamp)
            {
                callEnabled = contactEnabled = false;
                dateVisibility = View.GONE;
            }
            else if (address != null)
            {
                // Sender without a known address.
                namelessContact = address.startsWith("unknown@");
                
                // Self or failed send.
                String sendFailAddress = VnoteManager.getInstance().getSendFailAddr();
                // An empty address counts as self-sent, as does one starting with the manager's
                // send-fail address.
                selfSent = address.startsWith(sendFailAddress) ||
                        TextUtils.isEmpty(address);
                
                // No call or contact for non-phone, unknown or expiry senders
                if (!PhoneNumberUtils.isGlobalPhoneNumber(address) || namelessContact || expiryMessage)
                {
                    callEnabled = contactEnabled = false;
                }
                
                dateVisibility = View.VISIBLE;
            }
            
            // Turn off the contact button for self, unknown and expiry messages.
            contactEnabled = !zeroTimestamp && !selfSent && !namelessContact && !expiryMessage;
            
            // No contact button for this message type.
            if (messageType == 6)
            {
                contactEnabled = false;
            }
            
            if (!zeroTimestamp)
            {
                // The date is formatted first and the relative day is put in front, giving
                // "relative-day date" for these types.
                dateLine = DateTime.formatDate(
                        timestamp * 1000L,
                        views.playbackForm.getDateFormat()
                        );
                
                dateLine = DateTime.formatRelativeDay(timestamp * 1000, 1) +
                        " " +
                        dateLine;
            }
        }
        else if (messageType == 1)
        {
            // For message type 1 the order is reversed: "date relative-day". With no recipients
            // the date line stays empty and visible.
            String relativeDay = DateTime.formatRelativeDay(timestamp * 1000, 1);
            String dateString = DateTime.formatDate(
                    timestamp * 1000L,
                    views.playbackForm.getDateFormat()
                    );
            
            if (recipientCount > 0)
            {
                // Only the first recipient decides whether calling is possible.
                if (!PhoneNumberUtils.isGlobalPhoneNumber((String) recipientNumbers.get(0)))
                {
                    callEnabled = false;
                    contactEnabled = false;
                }
                
                if (timestamp != 0)
                {
                    dateVisibility = View.VISIBLE;
                    dateLine = dateString + " " + relativeDay;
                }
                else
                {
                    dateVisibility = View.GONE;
                }
                
                contactEnabled = false;
            }
        }
        
        // The divider follows the date's visibility so a hidden date leaves no stray separator.
        this.views.dateText.setVisibility(dateVisibility);
        this.views.dateText.setText(dateLine);
        
        if (this.views.dividerImage != null)
        {
            this.views.dividerImage.setVisibility(dateVisibility);
        }
        
        this.updateHeader();
        
        if (messageType != 1)
        {
            // Type 3 text comes from the local file; type 2 has no audio, so the player is hidden
            // and the remote path is read as text. Other types show no transcript, so
            // updateControls is called here directly because loadText is skipped.
            if (playbackType == 3)
            {
                loadText(localPath);
            }
            else if (playbackType == 2)
            {
                this.views.audioPlayerLayout.setVisibility(View.GONE);
                loadText(remoteUrl);
            }
            else
            {
                if (views.transcriptText != null)
                {
                    views.transcriptText.setVisibility(View.GONE);
                }
                updateControls();
            }
        }
    }
    
    /**
     * Loads the note with the given id into this object. A cached item is used as is, loading full
     * details only when it has a transcript but no labels; otherwise the note is queried, copied
     * into a new binder, fully loaded and cached. If the item cannot be found the form is finished
     * and false is returned, leaving earlier fields unchanged. On success every note field is set,
     * the audio data may be parsed and cached, and the recipient list is rebuilt.
     */
    final boolean loadPlaybackInfo(int vnoteId)
    {
        boolean success = true;
        
        // Holds the error code; it stays 0 unless the query fails, and any nonzero value is
        // treated as a failure below.
        IntRef ref = new IntRef((byte) 0);
        
        VnoteCache cache = VnoteManager.getVnoteCache(messageType);
        VnoteListItemBinder listItem = cache.getCached(vnoteId);
        
        if (listItem != null)
        {
            if (listItem.getLabels() == null && !TextUtils.isEmpty(listItem.getTranscript()))
            {
                // Labels are missing: load the vnote details.
                VnoteCache.loadVnote(
                        views.playbackForm,
                        vnoteId,
                        messageType,
                        listItem
                );
            }
        }
        else
        {
            // Not in the cache, get info from db and cache.
            Cursor cursor = cache.queryVnote(
                    views.playbackForm,
                    vnoteId,
                    CM_VnoteLazyLoadForm.projection
            );
            
            // A null cursor and an empty cursor both set the error code 27; only the empty cursor
            // needs closing.
            if (cursor == null)
            {
                DebugLog.logError(6, "Vnote retrieve failed " + vnoteId, new Object[0]);
                ref.value = 27;
                listItem = null;
            }
            else if (cursor.moveToFirst())
            {
                // Got a match.
                listItem = new VnoteListItemBinder();
                VnoteCache.copyVnoteFields(
                        VnoteUtils.readInboxRow(cursor),
                        listItem
                );
                
                // Load the remaining vnote details.
                VnoteCache.loadVnote(
                        views.playbackForm,
                        vnoteId,
                        messageType,
                        listItem
                );
                
                cursor.close();
                
                // Save in the cache for next time.
                cache.updateVnote(vnoteId, listItem);
            }
            else
            {
                cursor.close();
                DebugLog.logError(6, "Vnote retrieve failed " + vnoteId, new Object[0]);
                ref.value = 27;
                listItem = null;
            }
        }
        
        if (listItem == null || ref.value != 0)
        {
            DebugLog.logError(6, "Invalid playbackInfo", new Object[0]);
            views.playbackForm.finish();
            success = false;
        }
        else
        {
            long[] timestamps = listItem.getTimestamps();
            int labels = listItem.getNames().length;
            
            // With no names, media id, paths and playback type keep the values they had before
            // this call.
            if (labels > 0)
            {
                // A second name means there may be a local file; it is kept only if the id array
                // contains a 2.
                boolean hasAudioFile = (labels > 1);
                
                int[] ids = listItem.getIds();
                
                int mediaType = ids[0];
                
                boolean isOpaque = CM_VnotePlaybackForm.isFileAvailable(mediaType);
                boolean isAudio = VnoteUtils.isAudioType(mediaType);
                
                mediaId = isOpaque ? mediaType : 0;
                
                remoteUrl = listItem.getNames()[0];
                localPath = hasAudioFile ? listItem.getNames()[1] : "";
                
                if (!containsType2(ids))
                {
                    localPath = "";
                }
                
                // Example: names ["r","l"], ids [t,2] with t an audio type gives local path "l"
                // and type 3; names ["r"] with an audio type gives 1; names ["r"] with media type
                // 1 that is not audio gives 2; anything else gives 4.
                playbackType =
                    ((!TextUtils.isEmpty(localPath)) && isAudio) ? 3 :
                        ((labels == 1) && isAudio) ? 1 :
                            ((labels == 1) && mediaType == 1) ? 2 :
                                4;
            }
            
            duration = (int) listItem.getDuration();
            flags = listItem.getDate();
            played = VnoteUtils.isAudioBitSet(flags);
            recipients = listItem.getRecipient();
            secondaryNumbers = listItem.getContact();
            forwardedBy = listItem.getSubject();
            normalizedNumber = listItem.getNumber();
            rawAddress = listItem.getAltNumber();
            
            // Prefers the normalized number and falls back to the raw address when it is null or
            // empty.
            address = TextUtils.isEmpty(normalizedNumber) ? rawAddress : normalizedNumber;
            
            // Only the first timestamp of the item is used.
            timestamp = timestamps[0];
            displayName = listItem.getName();
            
            audioData = listItem.getPlaybackCallback();
            
            // Parses the local file once and stores the result back in the cache item, so later
            // loads and loadText reuse it instead of parsing again.
            if (playbackType == 3 && audioData == null && !TextUtils.isEmpty(localPath))
            {
                if (messageType == 5)
                {
                    audioData = com.lanrerex.response.ResponseParser.parseAsset(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName(), localPath);
                }
                else
                {
                    audioData = com.lanrerex.response.ResponseParser.parseFile(localPath);
                }
                
                if (audioData != null)
                {
                    listItem.setPlaybackCallback(audioData);
                    VnoteManager.getVnoteCache(messageType).updateVnote(vnoteId, listItem);
                }
            }
            
            // Cleared first so repeated loads do not append to an old list.
            recipientNumbers.clear();
            
            // Recipients come first, then secondary numbers. StringTokenizer skips empty tokens,
            // so "111,,222" gives two entries; duplicates are kept. Example: recipients "111,222"
            // and secondary "333" give [111, 222, 333] and a count of 3.
            if (recipients != null && !recipients.equals(""))
            {
                StringTokenizer tokens = new StringTokenizer(recipients, ",");
                while (tokens.hasMoreTokens())
                {
                    recipientNumbers.add(tokens.nextToken());
                }
            }
            
            if (secondaryNumbers != null && !secondaryNumbers.equals(""))
            {
                StringTokenizer tokens = new StringTokenizer(secondaryNumbers, ",");
                while (tokens.hasMoreTokens())
                {
                    recipientNumbers.add(tokens.nextToken());
                }
            }
            
            recipientCount = recipientNumbers.size();
        }
        return success;
    }
    
    /**
     * Clamps only from above: with duration 30, a value of 45 becomes 30, while a negative value
     * is stored as given. The label and the seek bar are updated from the clamped value.
     */
    final void setProgress(int newProgress)
    {
        progress = (newProgress > duration) ? duration : newProgress;
        views.elapsedTimeText.setText(DateTime.formatDuration(progress));
        views.seekBar.setProgress(progress);
    }
    
    final boolean isPlayed()
    {
        return played;
    }
    
    final void markPlayed()
    {
        played = true;
    }
    
    final int getDuration()
    {
        return duration;
    }
    
    final int getProgress()
    {
        return progress;
    }
    
    /**
     * Must follow loading, since the seek bar maximum and total time label come from duration.
     */
    final void updateMaxProgress()
    {
        views.seekBar.setMax(duration);
        views.totalTimeText.setText(DateTime.formatDuration(duration));
    }
    
    /**
     * Sets progress to the seek bar's current maximum and moves the bar there; the elapsed time
     * label is not updated.
     */
    final void resetProgress()
    {
        progress = views.seekBar.getMax();
        views.seekBar.setProgress(progress);
    }
    
    /**
     * Forces type 3, after which hasPlayableSource depends on the local path alone.
     */
    final void markLocalSource()
    {
        playbackType = 3;
    }
    
    /**
     * Sets the trial image, the stub text and the subscribe buttons from the sources, timestamp,
     * sender, flags and subscription state. The trial image needs state 1, no expiry notice and no
     * local path. With no playable source the stub shows the transcribed text when both flag bits
     * are set for a dated message type 3 with no local path and no expiry notice, and otherwise
     * shows an upsell if the state is nonzero. Views are inflated only when they must be shown.
     */
    final void updateControls()
    {
        boolean hasLocalPath = !TextUtils.isEmpty(localPath);
        
        boolean zeroTimestamp = (timestamp == 0);
        
        boolean expiryNotice = isExpiryNotice(rawAddress);
        
        int trialState = views.playbackForm.getSubscriptionState();
        
        int trialImageVisibility = View.GONE;
        if (trialState == 1 && !expiryNotice && !hasLocalPath)
        {
            // Show the free trial image.
            trialImageVisibility = View.VISIBLE;
        }
        
        // Visibility of the "message transcribed" stub text.
        int stub = View.GONE;
        
        // Visibility of the upsell stub text.
        int upsellVisibility = View.GONE;
        
        if (!hasPlayableSource())
        {
            // The stub is considered only for message type 3 notes that have a date, no local path
            // and are not expiry notices.
            if (!(expiryNotice || zeroTimestamp || hasLocalPath ||
                    messageType != 3))
            {
                // Both bits must be set; example: flags 0x8200 shows the stub, while 0x0200 alone
                // does not.
                boolean transcriptionIfFree = ((flags & 0x200L) > 0);
                boolean conversionAccepted = ((0x8000L & flags) > 0);
                
                if (transcriptionIfFree && conversionAccepted)
                {
                    stub = View.VISIBLE;
                }
            }
            
            // Upsell text unless the message is shown as transcribed.
            if (stub != View.VISIBLE && trialState != 0)
            {
                upsellVisibility = View.VISIBLE;
            }
        }
        
        // The help layout is inflated only when the image must be shown; when it should be hidden
        // and was never inflated, nothing is done.
        if (trialImageVisibility == View.VISIBLE)
        {
            if (views.freeTrialImage == null)
            {
                views.inflateHelp();
            }
            views.freeTrialImage.setVisibility(trialImageVisibility);
        }
        else if (views.freeTrialImage != null)
        {
            views.freeTrialImage.setVisibility(trialImageVisibility);
        }
        
        if (stub == View.VISIBLE || upsellVisibility == View.VISIBLE)
        {
            if (views.stubText == null)
            {
                views.inflateHelp();
            }
            views.stubText.setVisibility(View.VISIBLE);
            
            if (stub == View.VISIBLE)
            {
                views.stubText.setText(views.playbackForm.getString(R.string.message_transcribed));
            }
            else
            {
                // A new upsell is picked only when the stub is empty or still shows the
                // transcribed text, so an upsell already shown stays the same across calls.
                String shownText = (String) views.stubText.getText();
                
                if (shownText == null || shownText.length() == 0 ||
                        views.playbackForm.getString(R.string.message_transcribed).equalsIgnoreCase(shownText))
                {
                    long now = com.lanrerex.core.Clock.now();
                    
                    // The low two bits of the clock give 0 to 3 even for a negative value; 0, 1
                    // and 2 pick upsell 2, 3 and 4 and 3 keeps upsell 1. Example: a clock value
                    // ending in binary 10 gives 2 and upsell 4.
                    int rnd = (int) (now & 3);
                    
                    String upsell = views.playbackForm.getString(R.string.upsell_1);
                    
                    switch (rnd)
                    {
                    case 0:
                        upsell = views.playbackForm.getString(R.string.upsell_2);
                        break;
                        
                    case 1:
                        upsell = views.playbackForm.getString(R.string.upsell_3);
                        break;
                        
                    case 2:
                        upsell = views.playbackForm.getString(R.string.upsell_4);
                        break;
                        
                    default:
                        break;
                    }
                    
                    views.stubText.setText(upsell);
                }
            }
        }
        else
        {
            if (views.stubText != null)
            {
                views.stubText.setVisibility(View.GONE);
            }
        }
        
        // The subscribe buttons appear only for expiry notices or undated notes, and only for
        // states 1 and 2; state 1 adds the Learn More button and the trial label.
        if ((expiryNotice||zeroTimestamp) && (trialState == 1
                || trialState == 2))
        {
            if (views.topSpacer == null)
            {
                views.inflateButtons();
            }
            
            views.topSpacer.setVisibility(View.VISIBLE);
            
            if (trialState == 1)
            {
                // Show Learn More and the trial Subscribe button.
                views.learnMoreButton.setVisibility(View.VISIBLE);
                
                views.subscribeButton.setVisibility(View.VISIBLE);
                
                views.subscribeButton.setText(
                        views.playbackForm.getString(R.string.dialog_button_start_month_trail)
                        );
            }
            else
            {
                // Only the Subscribe button.
                views.learnMoreButton.setVisibility(View.GONE);
                
                views.subscribeButton.setVisibility(View.VISIBLE);
                
                views.subscribeButton.setText(
                        views.playbackForm.getString(R.string.dialog_button_subscribe_voicetotext)
                        );
            }
        }
        else
        {
            if (views.topSpacer != null)
            {
                views.topSpacer.setVisibility(View.GONE);
            }
            
            if (views.learnMoreButton != null)
            {
                views.learnMoreButton.setVisibility(View.GONE);
            }
            
            if (views.subscribeButton != null)
            {
                views.subscribeButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Type 3 needs a local path and type 2 a remote path; types 1 and 4 never count as playable
     * here.
     */
    final boolean hasPlayableSource()
    {
        return (playbackType == 3)
                ? !TextUtils.isEmpty(localPath)
                        : ((playbackType == 2)
                                ? !TextUtils.isEmpty(remoteUrl)
                                        : false);
    }
    
    public final int getMediaId()
    {
        return mediaId;
    }
    
    final String getRemoteUrl()
    {
        return remoteUrl;
    }
    
    final String getLocalPath()
    {
        return localPath;
    }
    
    /**
     * True for any type but 2 that has a non-empty remote path.
     */
    final boolean isRemoteOnly()
    {
        return playbackType != 2 && !TextUtils.isEmpty(remoteUrl);
    }
    
    public final int getPlaybackType()
    {
        return playbackType;
    }
    
    final String getDisplayName()
    {
        return displayName;
    }
    
    final String getAddress()
    {
        return address;
    }
    
    final String getNumber()
    {
        return normalizedNumber;
    }
    
    final String getRawAddress()
    {
        return rawAddress;
    }
    
    /**
     * Returns the live list, which the next loadPlaybackInfo call clears and refills.
     */
    final Vector getRecipientNumbers()
    {
        return recipientNumbers;
    }
    
    final String getSecondaryNumbers()
    {
        return secondaryNumbers;
    }
    
    final String getRecipients()
    {
        return recipients;
    }
    
    final long getTimestamp()
    {
        return timestamp;
    }
    
    /**
     * Sets the name, sender address and avatar in the header; does nothing without the message
     * info layout. For message types 3, 5 and 6 the sender address is used and the chosen name is
     * saved in the displayName field; for message type 1 the first recipient is used and the field
     * is left alone. The address line is hidden when it equals the name, and a forward marker is
     * added to the name afterwards.
     */
    final void updateHeader()
    {
        android.graphics.Bitmap contactAvatar = null;
        android.net.Uri photoUri = null;
        
        // These locals shadow the fields; the field keeps the name chosen on a previous call.
        String displayName = "";
        String displayAddress = "";
        
        if (this.views.messageInfoLayout != null)
        {
            int displayState = View.VISIBLE;
            
            if (messageType == 3 ||
                    messageType == 5 ||
                    messageType == 6)
            {
                boolean zeroTimestamp = (timestamp == 0);
                
                boolean expiryMessage = isExpiryNotice(rawAddress);
                
                // Get an acceptable avatar type regardless in case the contact lookup fails.
                int avatarType = VnoteUtils.getMessageType(
                        zeroTimestamp,
                        expiryMessage
                        );
                
                // Dated notes that are not expiry notices look up the contact; otherwise a generic
                // unknown picture is shown with no click action.
                if (!zeroTimestamp && !expiryMessage)
                {
                    com.lanrerex.integration.contacts.ContactInfo contact = findContact(new int[1]);
                    
                    if (contact != null)
                    {
                        contactAvatar = VnoteUtils.getContactAvatar(
                                views.playbackForm,
                                contact,
                                false,
                                R.drawable.default_contact,
                                avatarType
                                );
                        
                        // When the contact has no avatar bitmap the photo URI is used instead.
                        if (contactAvatar == null)
                        {
                            photoUri = VnoteUtils.getContactUri(contact);
                        }
                        
                        views.contactImage.setOnClickListener(null);
                    }
                    else
                    {
                        contactAvatar = VnoteUtils.getContactAvatar(
                                views.playbackForm,
                                contact,
                                true,
                                R.drawable.add_contact,
                                avatarType
                                );
                        
                        // With no matching contact the image shows the add-contact picture and
                        // clicks go to the form.
                        views.contactImage.setOnClickListener(views.playbackForm);
                    }
                    
                    // Always show the raw number.
                    displayAddress = PhoneNumberUtils.isGlobalPhoneNumber(address)
                            ? VnoteUtils.formatPhoneNumber(address)
                                    : address;
                    
                    // Previously determined name, used when the contact has no name.
                    String previousName = this.displayName;
                    
                    String heading;
                    
                    if (address != null && address.startsWith("unknown@"))
                    {
                        heading = views.playbackForm.getString(R.string.unknown_sender);
                    }
                    else
                    {
                        heading = "";
                        
                        if (contact != null)
                        {
                            heading = VnoteUtils.getContactName(contact);
                        }
                        else
                        {
                            heading = VnoteUtils.formatAddress(address);
                        }
                        
                        // Example: with no contact name, a saved name "5551234" that passes the
                        // phone check is formatted as a number, and with no saved name the address
                        // is used.
                        if (heading == null)
                        {
                            if (previousName != null && previousName.length() > 0)
                            {
                                heading = PhoneNumberUtils.isGlobalPhoneNumber(previousName)
                                        ? VnoteUtils.formatPhoneNumber(previousName)
                                                : previousName;
                            }
                            else
                            {
                                heading = PhoneNumberUtils.isGlobalPhoneNumber(address)
                                        ? VnoteUtils.formatPhoneNumber(address)
                                                : address;
                            }
                        }
                    }
                    
                    // Saved in the field so the next call can fall back on it if no name is found.
                    this.displayName = heading;
                }
                else
                {
                    contactAvatar = VnoteUtils.getContactAvatar(
                            views.playbackForm,
                            null,
                            false,
                            R.drawable.picture_unknown,
                            avatarType
                            );
                    
                    views.contactImage.setOnClickListener(null);
                    
                    displayAddress = "";
                }
                
                // If the name line is missing.
                displayName = (this.displayName != null) ? this.displayName : "";
            }
            else if (messageType == 1)
            {
                if (recipientCount > 0)
                {
                    String number = (String) recipientNumbers.get(0);
                    
                    // Auto-activation notes get the activation avatar and label, and the image
                    // does not respond to clicks.
                    if (VnoteUtils.isAutoActivationAddress(number))
                    {
                        contactAvatar = VnoteUtils.getContactAvatar(
                                views.playbackForm,
                                null,
                                false,
                                R.drawable.picture_unknown,
                                VoicemailMessageType.ACTIVATION_MESSAGE_TYPE.messageCode
                                );
                        
                        displayName = views.playbackForm.getString(R.string.voicemail_activation_message);
                        
                        views.contactImage.setClickable(false);
                    }
                    else
                    {
                        // Name shown for the number.
                        String resolvedName = VnoteUtils.resolveAddress(number);
                        
                        com.lanrerex.integration.contacts.ContactInfo contact = findContact(new int[1]);
                        
                        if (contact != null)
                        {
                            contactAvatar = VnoteUtils.getContactAvatar(
                                    views.playbackForm,
                                    contact,
                                    false,
                                    R.drawable.default_contact,
                                    VoicemailMessageType.REGULARVOICEMAIL_MESSAGE_TYPE.messageCode
                                    );
                            
                            // Fall back on the contact photo.
                            if (contactAvatar == null)
                            {
                                photoUri = VnoteUtils.getContactUri(contact);
                            }
                            
                            views.contactImage.setOnClickListener(null);
                        }
                        else
                        {
                            contactAvatar = VnoteUtils.getContactAvatar(
                                    views.playbackForm,
                                    contact,
                                    true,
                                    R.drawable.add_contact,
                                    VoicemailMessageType.REGULARVOICEMAIL_MESSAGE_TYPE.messageCode
                                    );
                            
                            views.contactImage.setOnClickListener(views.playbackForm);
                        }
                        
                        // The resolved name is shown, not the contact's name; null becomes an
                        // empty string.
                        displayName = (resolvedName != null) ? resolvedName : "";
                        
                        displayAddress = (number != null)
                                ? (PhoneNumberUtils.isGlobalPhoneNumber(number)
                                        ? VnoteUtils.formatPhoneNumber(number)
                                                : number)
                                        : "";
                    }
                }
            }
            
            // Compared before the forward marker is added, so a forwarded note with name equal to
            // address still hides the address line; two empty strings also hide it.
            if (displayAddress.equals(displayName))
            {
                displayState = View.GONE;
            }
            
            if (forwardedBy != null && forwardedBy.length() > 0)
            {
                // Append the FW string.
                displayName += " " + views.playbackForm.getString(R.string.vnote_fwd_prefix);
            }
            
            this.views.nameText.setText(displayName);
            this.views.senderAddressText.setText(displayAddress);
            this.views.senderAddressText.setVisibility(displayState);
            
            // A bitmap takes priority over a photo URI; when both are null the image view keeps
            // whatever it showed before.
            if (contactAvatar != null)
            {
                this.views.contactImage.setImageBitmap(contactAvatar);
            }
            else if (photoUri != null)
            {
                this.views.contactImage.setImageURI(photoUri);
            }
        }
    }
}
