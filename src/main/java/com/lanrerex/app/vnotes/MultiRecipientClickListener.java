package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import java.util.Vector;

/**
 * Add the selected numbers to the recipient of the vnotes
 */
final class MultiRecipientClickListener implements DialogInterface.OnClickListener
{
  // Our owner
  final CM_VnoteRecordForm form;

  MultiRecipientClickListener(CM_VnoteRecordForm rec)
  {
    form = rec;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Add the selected numbers to the recipient of the vnote
    final AlertDialog alert = (AlertDialog) dialog;
    if (alert.getListView() != null)
    {
      SparseBooleanArray positions =
        alert.getListView().getCheckedItemPositions();

      Vector addressList = new Vector();
      String address = null;
      String name = null;
      int max =
        alert.getListView().getAdapter().getCount();
      for (int index = 0; index < max; index++)
      {
        if (positions.get(index))
        {
          // Create a CM_VnoteRecipient class and save it
          final FieldHolder holder = (FieldHolder)
                alert.getListView().getAdapter().getItem(index);
          // address and name are overwritten on each checked item, so the last checked pair keys
          // the group and becomes the added recipient.
          address = holder.value;
          name = holder.label;
          addressList.add(VnoteUtils.createAddressInfo(address, name));
        }
      }

      // Save this contact group
      dialog.dismiss();
      // With nothing checked the dialog just closes and the form is untouched.
      if (addressList.size() > 0)
      {
        // Only populate these if they were checked
        form.recipientGroups.put(name, addressList);
        // Add a recipient to the CM_VnoteRecipient list
        form.addRecipient(address);
        form.refreshRecipientViews();
      }
    }
  }
}
