/*
 * Reads which rows of a multi-choice dialog are checked and joins their values into a string. It
 * stores the string on the form, asks the form to update, then dismisses the dialog.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

/**
 * Collects the checked values of the dialog list into the form
 */
final class RecipientChooserClickListener implements DialogInterface.OnClickListener
{
  // Our owner
  final CM_VnoteRecordForm form;

  RecipientChooserClickListener(CM_VnoteRecordForm r)
  {
    form = r;
  }


  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    final AlertDialog alert = (AlertDialog) dialog;
    if (alert.getListView() != null)
    {
      SparseBooleanArray positions =
        alert.getListView().getCheckedItemPositions();

      // Join the checked values, each followed by a comma
      String preferred = "";
      int max =
        alert.getListView().getAdapter().getCount();
      for (int index = 0; index < max; index++)
      {
        // Each checked value is followed by a comma, so checking values a and b gives "a,b,".
        // Checking nothing gives an empty string, which still replaces the earlier selection.
        if (positions.get(index))
        {
          preferred += ((FieldHolder)
              alert.getListView().getAdapter().getItem(index)).value
              + ",";
        }
      }

      if (preferred != null)
      {
        form.extrasRecipients = preferred;
      }
      form.updateMoreContacts();
      dialog.dismiss();
    }
  }
}
