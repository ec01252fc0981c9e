/*
 * Holds the fields of one voicemail list row, filled through setters, and bindView writes them
 * into a VnoteViewHolder. bindView takes the displayed name from the recipients for type 1 rows,
 * and otherwise from the sender number, the alternate number or the stored name. It copies date,
 * timestamps[0] and duration into the holder, then sets the summary, date text, read or unread
 * styling, avatar and inline playback controls. The playback controls read the player state from
 * the CM_VnoteLazyLoadForm passed in, which may be null.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;

import com.lanrerex.auth.DateTime;
import com.lanrerex.auth.Validation;
import com.lanrerex.integration.contacts.ContactInfo;
import com.lanrerex.response.ParsedResponse;

import java.util.Vector;

public final class VnoteListItemBinder
{

    public VnoteListItemBinder()
    {
        // The default array holds six zeros, so timestamps[0] reads 0 until setTimestamps replaces
        // it. Any replacement array needs at least one element.
        timestamps = new long[6];
        subject = "";
        transcript = "";
        playbackCallback = null;
    }

    public final long getId()
    {
        return id;
    }

    public final void setType(int i)
    {
        type = i;
    }

    public final void setId(long l)
    {
        id = l;
    }

    /**
     * Each visual property is set in both branches of each choice, so a holder reused for another
     * row keeps nothing from its earlier bind. ai is only passed to lookupContact as a one-element
     * array and is not read here.
     */
    public final void bindView(View view, VnoteViewHolder vnoteviewholder, Context context, CM_VnoteLazyLoadForm cm_vnotelazyloadform)
    {
        ContactInfo contactinfo = null;
        int ai[] = new int[1];
        String contactName = null;
        boolean unknownSender = false;
        boolean expiryNotice = false;
        ai[0] = 0;
        boolean autoActivation;
        if(type == 1)
        {
            // The first split recipient drives the avatar lookup and, when there is a single
            // recipient, the displayed name.
            Vector vector = CM_VnoteOutbox.splitRecipients(recipient, contact);
            String s = (String)vector.get(0);
            boolean multiple = vector.size() > 1;
            autoActivation = VnoteUtils.isAutoActivationAddress(s);
            if(autoActivation)
                vnoteviewholder.nameView.setText(R.string.voicemail_activation_message);
            // With several recipients, the multiple-recipients label overwrites any activation
            // text set just above, but autoActivation keeps its value for the message type.
            if(multiple)
            {
                vnoteviewholder.nameView.setText(context.getString(R.string.multiple_recipients_word_cap));
                contactinfo = VnoteUtils.lookupContact(s, ai);
            } else
            {
                // Non-email addresses lose a leading +1 before lookup and display, so
                // "+15551234567" becomes "5551234567". Activation is then tested again on the
                // stripped value.
                if(!Validation.isValidEmail(s) && s.startsWith("+1"))
                    s = s.substring(2);
                contactinfo = VnoteUtils.lookupContact(s, ai);
                String resolved = VnoteUtils.resolveAddress(s);
                autoActivation = VnoteUtils.isAutoActivationAddress(s);
                if(autoActivation)
                    vnoteviewholder.nameView.setText(R.string.voicemail_activation_message);
                else
                    vnoteviewholder.nameView.setText(resolved);
            }
        } else
        {
            String s1 = number;
            String address;
            // number takes precedence over altNumber. address stays null when number is used,
            // which lets the fallback below reach number.
            if(!TextUtils.isEmpty(s1))
            {
                contactinfo = VnoteUtils.lookupContact(s1, ai);
                if(contactinfo != null)
                    contactName = VnoteUtils.getContactName(contactinfo);
                address = null;
            } else
            {
                address = altNumber;
                if(!TextUtils.isEmpty(address))
                {
                    contactinfo = VnoteUtils.lookupContact(address, ai);
                    if(contactinfo != null)
                        contactName = VnoteUtils.getContactName(contactinfo);
                    // An altNumber starting with "unknown@" later shows the unknown-sender string
                    // instead of the address.
                    if(address.startsWith("unknown@"))
                        unknownSender = true;
                    expiryNotice = VnoteUtils.isExpiryNoticeAddress(address);
                }
            }
            // Name fallback order is contact name, stored name, altNumber, then number; if all are
            // empty, the empty or null stored name is used. A global phone number is formatted,
            // and any other text is shown as is.
            if(!TextUtils.isEmpty(contactName))
            {
                vnoteviewholder.nameView.setText(contactName);
            } else
            {
                String s2 = name;
                if(TextUtils.isEmpty(s2))
                {
                    if(address == null || address.length() == 0)
                    {
                        if(!TextUtils.isEmpty(s1))
                            address = s1;
                        else
                            address = s2;
                    }
                } else
                {
                    address = s2;
                }
                String displayName;
                if(unknownSender)
                    displayName = context.getString(R.string.unknown_sender);
                else
                if(PhoneNumberUtils.isGlobalPhoneNumber(address))
                    displayName = VnoteUtils.formatPhoneNumber(address);
                else
                    displayName = address;
                vnoteviewholder.nameView.setText(displayName);
            }
            // Only type 1 rows can be activation messages.
            autoActivation = false;
        }
        // The 2-bit of rowId marks the row read below. timestamps[0] is treated as seconds, and a
        // value of 0 selects the welcome type, hides the date and falls back to the app logo.
        // duration is the playback length.
        vnoteviewholder.rowId = date;
        vnoteviewholder.dirId = timestamps[0];
        vnoteviewholder.timestamp = duration;
        String s3 = subject;
        int i;
        // A non-empty subject only causes the forward prefix to be appended to the name; its
        // length matters only for being above zero.
        if(s3 != null && !TextUtils.isEmpty(s3))
            i = s3.length();
        else
            i = 0;
        String s4 = transcript;
        VnoteUtils.getLineIndexForAddress(recipient);
        int k;
        // The checks run in this order, so a zero time outranks an expiry notice, which outranks
        // activation. The resulting code is passed to the avatar lookup.
        if(vnoteviewholder.dirId == 0L)
            k = VoicemailMessageType.WELCOMEVOCEMAIL_MESSAGE_TYPE.code;
        else
        if(expiryNotice)
            k = VoicemailMessageType.TRIALEXPIRATION_MESSAGE_TYPE.code;
        else
        if(autoActivation)
            k = VoicemailMessageType.ACTIVATION_MESSAGE_TYPE.code;
        else
            k = VoicemailMessageType.REGULARVOICEMAIL_MESSAGE_TYPE.code;
        long l1 = vnoteviewholder.rowId;
        long l2 = vnoteviewholder.dirId;
        long l3 = vnoteviewholder.timestamp;
        vnoteviewholder.dirId = l2;
        vnoteviewholder.timestamp = l3;
        if(i > 0)
            vnoteviewholder.nameView.append((new StringBuilder()).append(" ").append(context.getString(R.string.vnote_fwd_prefix)).toString());
        if(!TextUtils.isEmpty(s4) && s4 != null)
        {
            vnoteviewholder.summaryView.setVisibility(0);
            vnoteviewholder.summaryView.setText(VnoteUtils.truncateSummary(s4));
        } else
        {
            vnoteviewholder.summaryView.setVisibility(8);
        }
        if(vnoteviewholder.dirId == 0L)
        {
            vnoteviewholder.dateView.setVisibility(8);
        } else
        {
            vnoteviewholder.dateView.setVisibility(0);
            // Seconds are multiplied into milliseconds. "Today" and "Yesterday" get the time
            // appended in the manager's time format; other days show the label alone.
            String day = DateTime.formatRelativeDay(vnoteviewholder.dirId * 1000L, 3);
            if(day.equals("Today") || day.equals("Yesterday"))
                vnoteviewholder.dateView.setText((new StringBuilder()).append(day).append(" ").append(DateTime.formatDate(vnoteviewholder.dirId * 1000L, VnoteManager.getInstance().getTimeFormat())).toString());
            else
                vnoteviewholder.dateView.setText(day);
        }
        // Bit value 2 of date means read: date 3 gives 2 (read), date 5 gives 0 (unread). Type 1
        // rows are always styled as read.
        boolean read = (l1 & 2L) > 0L;
        boolean flag;
        if(type != 1)
            flag = read;
        else
            flag = true;
        if(!flag)
        {
            // Unread rows get the bold style 1, the first color set and the unread selector. Read
            // rows get the normal style 0, the second color set and the read selector.
            vnoteviewholder.nameView.setTypeface(Typeface.defaultFromStyle(1));
            vnoteviewholder.summaryView.setTypeface(Typeface.defaultFromStyle(1));
            vnoteviewholder.dateView.setTextColor(0xff333333);
            vnoteviewholder.nameView.setTextColor(0xff333333);
            vnoteviewholder.summaryView.setTextColor(0xff555555);
            view.setBackgroundResource(R.drawable.list_selector_unread);
        } else
        {
            vnoteviewholder.nameView.setTypeface(Typeface.defaultFromStyle(0));
            vnoteviewholder.summaryView.setTypeface(Typeface.defaultFromStyle(0));
            vnoteviewholder.dateView.setTextColor(0xff555555);
            vnoteviewholder.nameView.setTextColor(0xff555555);
            vnoteviewholder.summaryView.setTextColor(0xff777777);
            view.setBackgroundResource(R.drawable.list_selector_read);
        }
        vnoteviewholder.nameView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // Visibility 0 is VISIBLE and 8 is GONE. Without a bitmap, a zero time falls back to the
        // app logo and any other time to the unknown picture.
        if(VnoteManager.shouldShowContactPictures(context))
        {
            Bitmap bitmap = VnoteUtils.getContactAvatar(context, contactinfo, false, R.drawable.picture_unknown, k);
            if(bitmap != null)
            {
                vnoteviewholder.photoView.setImageBitmap(bitmap);
            } else
            {
                int k1;
                if(vnoteviewholder.dirId == 0L)
                    k1 = R.drawable.vvm_app_logo;
                else
                    k1 = R.drawable.picture_unknown;
                vnoteviewholder.photoView.setImageResource(k1);
            }
            vnoteviewholder.photoView.setVisibility(0);
        } else
        {
            vnoteviewholder.photoView.setVisibility(8);
        }
        if(cm_vnotelazyloadform != null)
        {
            boolean playing = false;
            if(cm_vnotelazyloadform.isPlaybackSupported() && cm_vnotelazyloadform.isInlinePlayEnabled())
            {
                vnoteviewholder.playPauseView.setVisibility(0);
                // The photo view carries this binder as its tag only when inline play is
                // available; otherwise the tag is cleared.
                vnoteviewholder.photoView.setTag(this);
                int state = cm_vnotelazyloadform.getPlayerState();
                // this item is the one currently playing or paused
                if((state == 2 || state == 3) && id == cm_vnotelazyloadform.getPlayingId() && type == cm_vnotelazyloadform.getPlayingType())
                {
                    int position = cm_vnotelazyloadform.getPlaybackPosition();
                    vnoteviewholder.progressView.setVisibility(0);
                    // Progress runs from 0 to duration, and the label shows what remains. For
                    // example, duration 30 with position 12 formats 18 in parentheses; state 2
                    // gets the pause icon and state 3 the play icon.
                    vnoteviewholder.progressView.setMax((int)vnoteviewholder.timestamp);
                    vnoteviewholder.progressView.setProgress(position);
                    String s2 = (new StringBuilder()).append("(").append(DateTime.formatDuration(vnoteviewholder.timestamp - (long)position)).append(")").toString();
                    vnoteviewholder.playInfoView.setTimeText(s2);
                    int icon;
                    if(state == 2)
                        icon = R.drawable.inbox_pause_icon;
                    else
                        icon = R.drawable.inbox_play_icon;
                    vnoteviewholder.playInfoView.setPlayPauseIcon(icon);
                    playing = true;
                }
            } else
            {
                vnoteviewholder.playPauseView.setVisibility(4);
                vnoteviewholder.photoView.setTag(null);
            }
            // A row that does not match the player hides the progress bar (4 is INVISIBLE), shows
            // the full duration and uses the play icon.
            if(!playing)
            {
                vnoteviewholder.progressView.setVisibility(4);
                vnoteviewholder.playInfoView.setTimeText(DateTime.formatDuration(vnoteviewholder.timestamp));
                vnoteviewholder.playInfoView.setPlayPauseIcon(R.drawable.inbox_play_icon);
            }
        } else
        if(vnoteviewholder.playInfoView != null)
            vnoteviewholder.playInfoView.setVisibility(4);
    }

    public final void setPlaybackCallback(ParsedResponse parsedresponse)
    {
        playbackCallback = parsedresponse;
    }

    public final void setName(String s)
    {
        name = s;
    }

    public final void setIds(int ai[])
    {
        ids = ai;
    }

    public final void setTimestamps(long al[])
    {
        timestamps = al;
    }

    public final void setNames(String as[])
    {
        names = as;
    }

    public final long getDate()
    {
        return date;
    }

    public final void setDate(long l)
    {
        date = l;
    }

    public final void setNumber(String s)
    {
        number = s;
    }

    public final void setTypes(int ai[])
    {
        types = ai;
    }

    public final void setLabels(String as[])
    {
        labels = as;
    }

    public final void setDuration(long l)
    {
        duration = l;
    }

    public final void setAltNumber(String s)
    {
        altNumber = s;
    }

    public final long[] getTimestamps()
    {
        return timestamps;
    }

    public final String getName()
    {
        return name;
    }

    public final void setRecipient(String s)
    {
        recipient = s;
    }

    public final String getNumber()
    {
        return number;
    }

    public final void setContact(String s)
    {
        contact = s;
    }

    public final String getAltNumber()
    {
        return altNumber;
    }

    public final void setSubject(String s)
    {
        subject = s;
    }

    public final String getRecipient()
    {
        return recipient;
    }

    public final void setTranscript(String s)
    {
        transcript = s;
    }

    public final String getContact()
    {
        return contact;
    }

    public final String getSubject()
    {
        return subject;
    }

    public final long getDuration()
    {
        return duration;
    }

    public final int[] getIds()
    {
        return ids;
    }

    public final String[] getNames()
    {
        return names;
    }

    public final String getTranscript()
    {
        return transcript;
    }

    public final int[] getTypes()
    {
        return types;
    }

    public final String[] getLabels()
    {
        return labels;
    }

    public final ParsedResponse getPlaybackCallback()
    {
        return playbackCallback;
    }

    public final int getType()
    {
        return type;
    }

    private long id;
    private long date;
    private String number;
    private String name;
    /**
     * ids, names, types, labels and playbackCallback are only stored and returned; bindView does
     * not read them.
     */
    private int ids[];
    private String names[];
    private int types[];
    private String labels[];
    private String contact;
    private String recipient;
    private String altNumber;
    private String subject;
    private long duration;
    private String transcript;
    private int type;
    private long timestamps[];
    private ParsedResponse playbackCallback;
}
