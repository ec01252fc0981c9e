package com.lanrerex.app.vnotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.InputValidator;
import com.lanrerex.util.PhoneNumbers;
import com.lanrerex.util.StringUtil;

import java.util.Vector;

/**
 * Retrieve and store recent recipients.
 */
public final class RecentRecipients
{
  /**
   * A recipient adapter holds list of recipients.
   */
  private Vector recipients = new Vector(9);

  /**
   * Wraps the same Vector as recipients, so list changes show after notifyDataSetChanged.
   */
  private RecipientAdapter adapter;

  private Context context;


  /**
   * Create an adapter class to hold recipients from a SharedPreferences
   */
  public RecentRecipients(Context context)
  {
    this.context = context;

    // Read from Settings
    final SharedPreferences prefs =
      PreferenceManager.getDefaultSharedPreferences(context);
    // Reads keys preference_recent_list0 to 7. Missing or unparseable entries are skipped, so the
    // list closes up. For example, if slot 2 is empty, stored slot 3 becomes index 2.
    final int maxNumberOfRecentContacts = 8;

    // Load addresses into the list of contacts
    for (int i = 0; i < maxNumberOfRecentContacts; ++i)
    {
      // Create a CM_VnoteRecipient from the stored address
      final String address =
        prefs.getString("preference_recent_list" + i, null);
      if (address != null)
      {
        final Recipient recipient =
          VnoteUtils.createAddressInfoFromText(address);
        if(recipient != null) {
          recipients.add(recipient);
        } else {
          Logger.logError(6, "could not create CM_VnoteRecipient from address:" + address, new Object[]{});
        }
      }
    }

    adapter =
      new RecipientAdapter(context, recipients, R.layout.vnotes_recent_list_item,
                           false, false);
  }


  /**
   * Get a recipient given an array position.
   *
   * @param i the offset into the array
   * @return the recipient, or null if there is none
   */
  public final Recipient getRecipient(int i)
  {
    // Return the CM_VnoteRecipient class
    Recipient recipient = null;
    // Any index outside the Vector returns null instead of throwing.
    try
    {
      recipient = (Recipient) recipients.get(i);
    }
    catch (Exception e)
    {
      // out of range: return null
      ;
    }

    return recipient;
  }


  /**
   * Save the recipients synchronously into the shared preferences.
   */
  public final void saveRecipients()
  {
    // Only indices 0 to size-1 are written. Keys above that keep whatever value they held.
    final SharedPreferences prefs =
      PreferenceManager.getDefaultSharedPreferences(context);
    final SharedPreferences.Editor editor = prefs.edit();
    // Write entries into the settings
    for (int i = 0; i < recipients.size(); i++)
    {
      Recipient recipient = (Recipient) recipients.get(i);

      if (recipient != null)
      {
        // Save this address
        editor.putString("preference_recent_list" + i,
            recipient.getAddress());
      }
    }
    // commit() writes synchronously. The adapter then redraws from the shared Vector.
    editor.commit();
    adapter.notifyDataSetChanged();
  }


  /**
   * Move or add a recipient to the top of the recent list.
   *
   * @param address recipient address to add to the array
   * @param save true to save changes to the preferences now; false to save later
   */
  public final void addRecipient(String address, boolean save)
  {
    // Cleanup text of non-digits
    final boolean isPhone = InputValidator.isValidPhone(address);
    // An address counts as a phone number if it validates as is, or after removing spaces,
    // parentheses, dashes and plus signs. Phone keys are compared in normalized form.
    boolean isNorm = isPhone;
    if (!isPhone)
    {
      isNorm = InputValidator.isValidPhone(
          StringUtil.removeChars(address, " ()-+"));
    }
    String key = address;
    if (isNorm)
    {
      // This is a phone number - compare against the normalized number
      key = PhoneNumbers.normalizePhone(address);
    }

    // Look for the address among the most recent recipients
    for (int i = 0; i < recipients.size(); i++)
    {
      Recipient recipient = (Recipient) recipients.get(i);
      // Exact, case-sensitive match against key. A matching entry moves to the front instead of
      // being duplicated.
      if (recipient.getAddress().compareTo(key) == 0)
      {
        // Already contained in the list, don't save it again
        recipient = (Recipient) recipients.remove(i);
        // Insert into the most recent
        recipients.insertElementAt(recipient, 0);

        // Save it into the preferences
        if (save)
        {
          saveRecipients();
        }
        return;
      }
    }

    // Create a new recipient instance
    Recipient recipient = VnoteUtils.createAddressInfoFromText(address);
    if (recipient == null)
    {
      Logger.logError(6, "could not create CM_VnoteRecipient from address:" + address, new Object[]{});
      return;
    }
    // Insert into the most recent
    recipients.insertElementAt(recipient, 0);
    // The new entry is built from the raw address, not key. The entry at index 7 is dropped once
    // the list reaches 8.
    if (recipients.size() >= 8)
    {
      recipients.remove(7);
    }

    // Dump it into the preferences
    if (save)
    {
      saveRecipients();
    }
  }


  /**
   * Returns the underlying adapter.
   *
   * @return list adapter, never null
   */
  public final RecipientAdapter getAdapter()
  {
    return adapter;
  }


  /**
   * Return quantity of recipients.
   * @return quantity of recipients
   */
  public final int size()
  {
    return recipients.size();
  }


  /**
   * Refresh contact information on all recipients in list
   */
  public final void refreshRecipients()
  {
    // Reload each address to pick up updated contact details

    for (int i = 0; i < recipients.size(); ++i)
    {
      // Null entries and null addresses are skipped. Nothing is saved or redrawn here.
      final Recipient recipient = (Recipient) recipients.get(i);
      if (recipient != null)
      {
        String addressString = recipient.getAddress();
        if (addressString != null)
        {
          // Replace the old address info with the new updated one
          final Recipient newAddressInfo =
            VnoteUtils.createAddressInfoFromText(addressString);
            // A failed rebuild keeps the old entry in place.
            if(newAddressInfo != null){
              recipients.set(i, newAddressInfo);
            }
            else
            {
              Logger.logError(6,
                "could not update CM_VnoteRecipient from address:" +
                addressString, new Object[]{});
            }
        }
      }
    }
  }
}
