/*
 * Carries one voicemail message's data, filled in through setters, and draws it into a
 * ListItemHolder row. bindView picks the shown name: recipients for outbox items (mailboxType 1),
 * otherwise a looked-up contact, the stored contact name, or the sender's email or number. It
 * derives a message type from timestamps[0] and checks on the address, then sets the summary,
 * date, read or unread styling, avatar and play overlay. The overlay and progress depend on
 * whether the CM_VnoteLazyLoadForm player is on this message. sortKey, updateTime and cachedId are
 * copied into the holder before the later steps read them back.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.lanrerex.integration.contacts.ContactInfo;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.util.DateUtil;
import com.lanrerex.util.InputValidator;
import com.lanrerex.response.ParsedResponse;

import java.util.Vector;

public final class PlaybackRequest
{
    private long messageId;
    private String forwardedText = "";
    private String transcript = "";
    private ParsedResponse playback = null;
    private String contactName;
    private String phoneNumbers[];
    /**
     * Only index 0 is read by bindView, as seconds; 0 marks the welcome message and hides the
     * date.
     */
    private long timestamps[] = new long[6];
    private int numberTypes[];
    private String phoneNumber;
    /**
     * Copied to the holder's sortKey; the bit with value 2 is the read marker checked by bindView.
     */
    private long flags;
    /**
     * Value 1 selects the outbox branch; it is also matched against the player's getDirId.
     */
    private int mailboxType;
    private int numberCodes[];
    private String displayNames[];
    private String recipientNumber;
    private String emailAddress;
    /**
     * Used as the progress bar maximum and as the base of the remaining-time text, in the same
     * units as the player's getCurrentIndex.
     */
    private long duration;
    private String recipientName;

    public final long getMessageId()
    {
        return messageId;
    }

    public final void setMailboxType(int i)
    {
        mailboxType = i;
    }

    public final void setMessageId(long l)
    {
        messageId = l;
    }

    /**
     * Needs timestamps to hold at least one entry, and for outbox items splitRecipients must
     * return at least one recipient because get(0) is read.
     */
    public final void bindView(ListItemHolder listitemholder, Context context, CM_VnoteLazyLoadForm cm_vnotelazyloadform)
    {
        ContactInfo contactentry = null;
        // One-element array passed to every lookupContact call; its contents are not read again
        // here.
        int ai[] = new int[1];
        String s = null;
        boolean unknownSender = false;
        boolean trialExpiration = false;
        ai[0] = 0;
        int i = VoicemailMessageType.REGULARVOICEMAIL_MESSAGE_TYPE.code;
        boolean activation;
        if(mailboxType == 1)
        {
            // Outbox item: show the recipient(s)
            Vector vector = CM_VnoteOutbox.splitRecipients(recipientNumber, recipientName);
            // The first recipient drives the activation check and the contact lookup.
            String s2 = (String)vector.get(0);
            boolean multiple = vector.size() > 1;
            activation = VnoteUtils.isAutoActivationAddress(s2);
            if(activation)
                listitemholder.nameText.setText(R.string.voicemail_activation_message);
            if(multiple)
            {
                // A multiple-recipients label overwrites the activation text set just before.
                listitemholder.nameText.setText(context.getString(R.string.multiple_recipients_word_cap));
                contactentry = VnoteUtils.lookupContact(s2, ai);
            }
            else
            {
                // A leading "+1" is stripped from non-email addresses before lookup, so
                // "+12025550100" is looked up as "2025550100".
                if(!InputValidator.isValidEmail(s2) && s2.startsWith("+1"))
                    s2 = s2.substring(2);
                contactentry = VnoteUtils.lookupContact(s2, ai);
                String s5 = VnoteUtils.normalizeAddress(s2);
                activation = VnoteUtils.isAutoActivationAddress(s2);
                if(activation)
                    listitemholder.nameText.setText(R.string.voicemail_activation_message);
                else
                    listitemholder.nameText.setText(s5);
            }
        } else
        {
            // Inbox item: the phone number is preferred, and the email is used only when the
            // number is empty, so s3 stays null whenever a number exists.
            String s1 = phoneNumber;
            String s3;
            if(!TextUtils.isEmpty(s1))
            {
                contactentry = VnoteUtils.lookupContact(s1, ai);
                if(contactentry != null)
                    s = VnoteUtils.getContactName(contactentry);
                s3 = null;
            } else
            {
                s3 = emailAddress;
                if(!TextUtils.isEmpty(s3))
                {
                    contactentry = VnoteUtils.lookupContact(s3, ai);
                    if(contactentry != null)
                        s = VnoteUtils.getContactName(contactentry);
                    // An "unknown@" sender later shows the unknown_sender string, even if a stored
                    // contact name exists.
                    if(s3.startsWith("unknown@"))
                        unknownSender = true;
                    trialExpiration = VnoteUtils.isExpiryNoticeAddress(s3);
                }
            }
            // The shown name comes from the looked-up contact name, then the stored contactName,
            // then the email, then the phone number; global phone numbers are formatted before
            // display.
            if(!TextUtils.isEmpty(s))
            {
                listitemholder.nameText.setText(s);
            } else
            {
                String s6 = contactName;
                if(TextUtils.isEmpty(s6))
                {
                    if(s3 == null || s3.length() == 0)
                    {
                        if(!TextUtils.isEmpty(s1))
                            s3 = s1;
                        else
                            s3 = s6;
                    }
                } else
                {
                    s3 = s6;
                }
                String s4;
                if(unknownSender)
                    s4 = context.getString(R.string.unknown_sender);
                else
                if(PhoneNumberUtils.isGlobalPhoneNumber(s3))
                    s4 = VnoteUtils.formatPhoneNumber(s3);
                else
                    s4 = s3;
                listitemholder.nameText.setText(s4);
            }
            // Activation messages are detected only for outbox items.
            activation = false;
        }
        listitemholder.sortKey = flags;
        listitemholder.updateTime = timestamps[0];
        listitemholder.cachedId = duration;
        int j;
        // Only whether the length is above zero matters: any forwarded text appends the forward
        // prefix to the name.
        if(forwardedText != null && !TextUtils.isEmpty(forwardedText))
            j = forwardedText.length();
        else
            j = 0;
        String s2 = transcript;
        VnoteUtils.getLineIndexForAddress(recipientNumber);
        int k;
        // Priority: a zero timestamp means welcome, then trial expiration, then activation, else
        // regular; the type chooses HTML summaries and the avatar.
        if(listitemholder.updateTime == 0L)
            k = VoicemailMessageType.WELCOMEVOCEMAIL_MESSAGE_TYPE.code;
        else
        if(trialExpiration)
            k = VoicemailMessageType.TRIALEXPIRATION_MESSAGE_TYPE.code;
        else
        if(activation)
            k = VoicemailMessageType.ACTIVATION_MESSAGE_TYPE.code;
        else
            k = VoicemailMessageType.REGULARVOICEMAIL_MESSAGE_TYPE.code;
        // When true, play controls stay hidden and the duration row is not shown.
        boolean flag5 = VnoteUtils.isSingleSelection(phoneNumbers, numberTypes);
        long l = listitemholder.sortKey;
        if(j > 0)
            listitemholder.nameText.append((new StringBuilder()).append(" ").append(context.getString(R.string.vnote_fwd_prefix)).toString());
        // Transcripts take two lines here; a later step may switch them back to a single line when
        // no overlay is shown.
        if(VnoteManager.shouldShowTranscriptions(context) && !TextUtils.isEmpty(s2) && s2 != null)
        {
            listitemholder.summaryText.setVisibility(View.VISIBLE);
            listitemholder.summaryText.setSingleLine(false);
            listitemholder.summaryText.setLines(2);
            String s1 = VnoteUtils.truncateSummary(s2);
            if(k == VoicemailMessageType.TRIALEXPIRATION_MESSAGE_TYPE.code)
                listitemholder.summaryText.setText(Html.fromHtml(s1));
            else
                listitemholder.summaryText.setText(s1);
        } else
        {
            listitemholder.summaryText.setVisibility(View.GONE);
        }
        if(listitemholder.updateTime == 0L)
        {
            listitemholder.dateText.setVisibility(View.GONE);
        } else
        {
            listitemholder.dateText.setVisibility(View.VISIBLE);
            IntHolder intholder = new IntHolder();
            // formatDate takes milliseconds; a nonzero value it leaves in the IntHolder appends
            // the clock time in the manager's time format.
            String s1 = VnoteUtils.formatDate(listitemholder.updateTime * 1000L, 3, intholder);
            if(intholder.value != 0)
                listitemholder.dateText.setText((new StringBuilder()).append(s1).append(" ").append(DateUtil.formatDate(listitemholder.updateTime * 1000L, VnoteManager.getInstance().getTimeFormat())).toString());
            else
                listitemholder.dateText.setText(s1);
        }
        // Flag bit 2 marks the message as read; outbox items always look read
        boolean flag6 = (l & 2L) > 0L;
        // Unread inbox rows get a bold summary and unread colors; read or outbox rows keep the
        // name bold but use a normal summary and read colors.
        if(mailboxType != 1 && !flag6)
        {
            listitemholder.nameText.setTypeface(Typeface.defaultFromStyle(1));
            listitemholder.summaryText.setTypeface(Typeface.defaultFromStyle(1));
            listitemholder.dateText.setTextColor(context.getResources().getColorStateList(VnoteManager.getInstance().getResourceIdAttr(context, 120, R.color.list_item_time_color_unread)));
            listitemholder.container.setBackgroundResource(VnoteManager.getInstance().getResourceIdAttr(context, 90, R.drawable.list_selector_unread));
            listitemholder.nameText.setTextColor(context.getResources().getColorStateList(VnoteManager.getInstance().getResourceIdAttr(context, 116, R.color.list_item_name_color_unread)));
            listitemholder.summaryText.setTextColor(context.getResources().getColorStateList(VnoteManager.getInstance().getResourceIdAttr(context, 118, R.color.list_item_summary_color_unread)));
            listitemholder.timeText.setTextColor(context.getResources().getColorStateList(VnoteManager.getInstance().getResourceIdAttr(context, 118, R.color.list_item_summary_color_unread)));
            if(listitemholder.playableView != null)
                listitemholder.playableView.setBackgroundResource(VnoteManager.getInstance().getResourceIdAttr(context, 87, R.drawable.avatar_overlay_unread_default));
        } else
        {
            listitemholder.nameText.setTypeface(Typeface.defaultFromStyle(1));
            listitemholder.summaryText.setTypeface(Typeface.defaultFromStyle(0));
            listitemholder.dateText.setTextColor(context.getResources().getColorStateList(VnoteManager.getInstance().getResourceIdAttr(context, 119, R.color.list_item_time_color_read)));
            listitemholder.container.setBackgroundResource(VnoteManager.getInstance().getResourceIdAttr(context, 89, R.drawable.list_selector_read));
            listitemholder.nameText.setTextColor(context.getResources().getColorStateList(VnoteManager.getInstance().getResourceIdAttr(context, 115, R.color.list_item_name_color_read)));
            listitemholder.summaryText.setTextColor(context.getResources().getColorStateList(VnoteManager.getInstance().getResourceIdAttr(context, 117, R.color.list_item_summary_color_read)));
            listitemholder.timeText.setTextColor(context.getResources().getColorStateList(VnoteManager.getInstance().getResourceIdAttr(context, 117, R.color.list_item_summary_color_read)));
            if(listitemholder.playableView != null)
                listitemholder.playableView.setBackgroundResource(VnoteManager.getInstance().getResourceIdAttr(context, 84, R.drawable.avatar_overlay_default));
        }
        // Applied after the forward prefix is appended, so a long name is cut at its end.
        listitemholder.nameText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // The avatar shows only while contact pictures are on. Without a contact bitmap, the
        // welcome message uses the app icon and all others use the default avatar.
        if(VnoteManager.shouldShowContactPictures(context))
        {
            // The message type k is passed through, so the avatar can differ by message type.
            Bitmap bitmap = VnoteUtils.getContactAvatar(context, contactentry, false, VnoteManager.getInstance().getResourceIdAttr(context, 91, R.drawable.user_avatar), k);
            if(bitmap != null)
            {
                listitemholder.photoView.setImageBitmap(bitmap);
            } else
            {
                if(listitemholder.updateTime == 0L)
                    listitemholder.photoView.setImageResource(VnoteManager.getInstance().getResourceIdAttr(context, 92, R.drawable.icon));
                else
                    listitemholder.photoView.setImageResource(VnoteManager.getInstance().getResourceIdAttr(context, 91, R.drawable.user_avatar));
            }
            listitemholder.photoView.setVisibility(View.VISIBLE);
        } else
        {
            listitemholder.photoView.setVisibility(View.GONE);
        }
        boolean flag2 = false;
        boolean flag;
        // Play controls need a form and a false flag5; canOpenContextMenu gates both the playable
        // and the disabled overlay.
        if(cm_vnotelazyloadform != null && !flag5)
        {
            boolean progressShown = false;
            flag2 = cm_vnotelazyloadform.canOpenContextMenu();
            flag = cm_vnotelazyloadform.isAvailable() && flag2;
            if(flag)
            {
                // The photo view carries this request as its tag whenever an overlay is shown, and
                // null otherwise.
                listitemholder.photoView.setTag(this);
                listitemholder.playableView.setVisibility(View.VISIBLE);
                int playerState = cm_vnotelazyloadform.getPlayerState();
                // Progress shows only for player states 2 or 3 when both the message id and the
                // mailbox match the player, so the same id in the other mailbox shows none.
                if((playerState == 2 || playerState == 3) && messageId == cm_vnotelazyloadform.getPlayingId() && mailboxType == cm_vnotelazyloadform.getDirId())
                {
                    int i1 = cm_vnotelazyloadform.getCurrentIndex();
                    listitemholder.progressBar.setVisibility(View.VISIBLE);
                    listitemholder.progressBar.setMax((int)listitemholder.cachedId);
                    listitemholder.progressBar.setProgress(i1);
                    // Remaining time is duration minus position; a duration of 60 at position 15
                    // shows "(" + formatDuration(45) + ")".
                    String s1 = (new StringBuilder()).append("(").append(DateUtil.formatDuration(listitemholder.cachedId - i1)).append(")").toString();
                    listitemholder.playableView.setTimeText(s1);
                    // Unread inbox rows use unread overlays and the others use read ones; state 2
                    // picks the playing image and state 3 the default one.
                    if((listitemholder.sortKey & 2L) <= 0L && mailboxType != 1)
                    {
                        if(playerState == 2)
                            listitemholder.playableView.setBackgroundResource(VnoteManager.getInstance().getResourceIdAttr(context, 88, R.drawable.avatar_overlay_unread_playing));
                        else
                            listitemholder.playableView.setBackgroundResource(VnoteManager.getInstance().getResourceIdAttr(context, 87, R.drawable.avatar_overlay_unread_default));
                    } else
                    {
                        if(playerState == 2)
                            listitemholder.playableView.setBackgroundResource(VnoteManager.getInstance().getResourceIdAttr(context, 85, R.drawable.avatar_overlay_playing));
                        else
                            listitemholder.playableView.setBackgroundResource(VnoteManager.getInstance().getResourceIdAttr(context, 84, R.drawable.avatar_overlay_default));
                    }
                    progressShown = true;
                }
            } else
            if(cm_vnotelazyloadform.isFeatureSupported() && flag2)
            {
                // Supported but unavailable: the form is flagged as pending and a disabled overlay
                // is shown.
                cm_vnotelazyloadform.setPendingFlag();
                listitemholder.playableView.setVisibility(View.VISIBLE);
                listitemholder.playableView.setBackgroundResource(VnoteManager.getInstance().getResourceIdAttr(context, 86, R.drawable.avatar_overlay_disabled));
                listitemholder.photoView.setTag(this);
            } else
            {
                listitemholder.playableView.setVisibility(View.INVISIBLE);
                listitemholder.photoView.setTag(null);
            }
            // Without live progress the bar is hidden and the overlay shows the full duration.
            if(!progressShown)
            {
                listitemholder.progressBar.setVisibility(View.INVISIBLE);
                listitemholder.playableView.setTimeText(DateUtil.formatDuration(listitemholder.cachedId));
            }
        } else
        {
            if(listitemholder.playableView != null)
                listitemholder.playableView.setVisibility(View.INVISIBLE);
            if(listitemholder.photoView != null)
                listitemholder.photoView.setTag(null);
            if(listitemholder.progressBar != null)
                listitemholder.progressBar.setVisibility(View.INVISIBLE);
            flag = false;
        }
        boolean flag7;
        // Repeats the supported-but-unavailable test, so a row with a disabled overlay also hides
        // the duration row.
        if(cm_vnotelazyloadform != null)
            flag7 = cm_vnotelazyloadform.isFeatureSupported() && flag2;
        else
            flag7 = false;
        if(!flag && !flag5 && !flag7)
        {
            listitemholder.timeText.setVisibility(View.VISIBLE);
            // With no overlay, transcripts collapse to one line; without transcriptions the
            // summary becomes INVISIBLE, keeping its space, instead of the earlier GONE.
            if(VnoteManager.shouldShowTranscriptions(context))
                listitemholder.summaryText.setSingleLine(true);
            else
                listitemholder.summaryText.setVisibility(View.INVISIBLE);
            listitemholder.timeText.setText(DateUtil.formatDuration(listitemholder.cachedId));
        } else
        {
            listitemholder.timeText.setVisibility(View.GONE);
        }
    }

    public final void setPlayback(ParsedResponse serverresponse)
    {
        playback = serverresponse;
    }

    public final void setContactName(String s)
    {
        contactName = s;
    }

    public final void setNumberTypes(int ai[])
    {
        numberTypes = ai;
    }

    /**
     * Stores the caller's array itself, so later changes to it show up in bindView.
     */
    public final void setTimestamps(long al[])
    {
        timestamps = al;
    }

    public final void setPhoneNumbers(String as[])
    {
        phoneNumbers = as;
    }

    public final long getFlags()
    {
        return flags;
    }

    public final void setFlags(long l)
    {
        flags = l;
    }

    public final void setPhoneNumber(String s)
    {
        phoneNumber = s;
    }

    public final void setNumberCodes(int ai[])
    {
        numberCodes = ai;
    }

    public final void setDisplayNames(String as[])
    {
        displayNames = as;
    }

    public final void setDuration(long l)
    {
        duration = l;
    }

    public final void setEmailAddress(String s)
    {
        emailAddress = s;
    }

    public final long[] getTimestamps()
    {
        return timestamps;
    }

    public final String getContactName()
    {
        return contactName;
    }

    public final void setRecipientNumber(String s)
    {
        recipientNumber = s;
    }

    public final String getPhoneNumber()
    {
        return phoneNumber;
    }

    public final void setRecipientName(String s)
    {
        recipientName = s;
    }

    public final String getEmailAddress()
    {
        return emailAddress;
    }

    public final void setForwardedText(String s)
    {
        forwardedText = s;
    }

    public final String getRecipientNumber()
    {
        return recipientNumber;
    }

    public final void setTranscript(String s)
    {
        transcript = s;
    }

    public final String getRecipientName()
    {
        return recipientName;
    }

    public final String getForwardedText()
    {
        return forwardedText;
    }

    public final long getDuration()
    {
        return duration;
    }

    public final int[] getNumberTypes()
    {
        return numberTypes;
    }

    public final String[] getPhoneNumbers()
    {
        return phoneNumbers;
    }

    public final String getTranscript()
    {
        return transcript;
    }

    public final String[] getDisplayNames()
    {
        return displayNames;
    }

    public final ParsedResponse getPlayback()
    {
        return playback;
    }

    public final int getMailboxType()
    {
        return mailboxType;
    }
}
