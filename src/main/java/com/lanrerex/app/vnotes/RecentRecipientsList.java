/*
 * Keeps a most-recent-first list of recipients, loading up to eight addresses from default shared
 * preferences under the keys preference_recent_list0 to preference_recent_list7, and exposes the
 * list through a RecipientAdapter. Addresses become Recipient objects through
 * VnoteUtils.lookupContactResult when the list is loaded, added to or refreshed. addRecent and
 * refreshRecipients change the vector passed to the adapter at construction, and saveRecent writes
 * it back and notifies the adapter.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrerex.auth.PhoneNumbers;
import com.lanrerex.auth.Strings;
import com.lanrerex.auth.Validation;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.util.Vector;

public final class RecentRecipientsList
{

    public RecentRecipientsList(Context context1)
    {
        recipients = new Vector(9);
        context = context1;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context1);
        // Reads slots 0 to 7. Missing keys are skipped and failed lookups are logged, so a list
        // position need not match its slot number.
        for(int i = 0; i < 8; i++)
        {
        	String s = sharedpreferences.getString((new StringBuilder("preference_recent_list")).append(i).toString(), null);
            if(s != null)
            {
                Recipient recipient = VnoteUtils.lookupContactResult(s);
                if(recipient != null)
                    recipients.add(recipient);
                else
                	DebugLog.logError(6, (new StringBuilder("could not create CM_VnoteRecipient from address:")).append(s).toString(), new Object[0]);
            }
        }

        adapter = new RecipientAdapter(context1, recipients, R.layout.vnotes_recent_list_item, false, false);
    }

    /**
     * Returns null for an out-of-range index instead of throwing, because any exception from the
     * get is swallowed.
     */
    public final Recipient getRecipient(int i)
    {
        Recipient recipient = null;
        try
        {
            recipient = (Recipient)recipients.get(i);
        }
        catch(Exception exception) { }
        return recipient;
    }

    public final void saveRecent()
    {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Each non-null entry is written under the key for its current index, overwriting that
        // slot. A null entry is skipped, and slots at or past the current size are left as they
        // were.
        for(int i = 0; i < recipients.size(); i++)
        {
        	Recipient recipient = (Recipient)recipients.get(i);
            if(recipient != null)
                editor.putString((new StringBuilder("preference_recent_list")).append(i).toString(), recipient.getAddress());
        }

        // commit writes synchronously and its boolean result is ignored. The adapter is then told
        // its data changed.
        editor.commit();
        adapter.notifyDataSetChanged();
    }

    /**
     * flag controls whether the result is persisted through saveRecent.
     */
    public final void addRecent(String s, boolean flag)
    {
        // The address counts as a phone number if the raw text validates or the text validates
        // once the characters " ()-+" are removed. Only then is it formatted before comparison.
        boolean flag1 = Validation.isValidPhone(s);
        if(!flag1)
            flag1 = Validation.isValidPhone(Strings.removeChars(s, " ()-+"));
        // phone numbers are compared in their formatted form
        String s1 = s;
        if(flag1)
            s1 = PhoneNumbers.formatPhone(s);
        int j = 0;
        // Searches linearly by exact string comparison with each stored address. A match is moved
        // to index 0 and the method returns early, with no lookup and no trimming.
        do
        {
            if(j >= recipients.size())
                break;
            Recipient recipient = (Recipient)recipients.get(j);
            if(recipient.getAddress().compareTo(s1) != 0)
            {
                j++;
            } else
            {
                recipient = (Recipient)recipients.remove(j);
                recipients.insertElementAt(recipient, 0);
                if(flag)
                    saveRecent();
                return;
            }
        } while(true);
        // The lookup uses the unformatted input; a null result is not inserted.
        Recipient recipient2 = VnoteUtils.lookupContactResult(s);
        if(recipient2 != null)
            recipients.insertElementAt(recipient2, 0);
        // Trimming runs even when the lookup returned null. For example, with seven entries plus
        // one inserted, the size is 8, so index 7 (the oldest) is dropped, leaving seven.
        if(recipients.size() >= 8)
            recipients.remove(7);
        if(flag)
            saveRecent();
    }

    public final RecipientAdapter getAdapter()
    {
        return adapter;
    }

    public final int getSize()
    {
        return recipients.size();
    }

    /**
     * Re-resolves each stored address in place and keeps the old entry when the lookup fails. It
     * neither saves nor notifies the adapter.
     */
    public final void refreshRecipients()
    {
        for(int i = 0; i < recipients.size(); i++)
        {
            Recipient recipient = (Recipient)recipients.get(i);
            if(recipient != null)
            {
                String s = recipient.getAddress();
                if(s != null)
                {
                    Recipient recipient1 = VnoteUtils.lookupContactResult(s);
                    if(recipient1 != null)
                        recipients.set(i, recipient1);
                    else
                        DebugLog.logError(6, (new StringBuilder("could not update CM_VnoteRecipient from address:")).append(s).toString(), new Object[0]);
                }
            }
        }

    }

    private Context context;
    private RecipientAdapter adapter;
    /**
     * Ordered most recent first, so index 0 is the newest entry.
     */
    private Vector recipients;
}
