/*
 * OK-button handler for a NotificationPreference: it stores the dialog list's checked row as the
 * preference's selected index, then forwards the click. The index is stored only when a confirm
 * listener is set.
 */
package com.lanrerex.app.customui;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{   
   final NotificationPreference preference;

   ConfirmClickListener(NotificationPreference pref)
   {
      this.preference = pref;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      if (this.preference.confirmListener != null)
      {
         // ListView returns INVALID_POSITION (-1) here when no row is checked.
         int index = ((AlertDialog) dialog).getListView()
               .getCheckedItemPosition();
         this.preference.setSelectedIndex(index);
         this.preference.confirmListener.onClick(dialog, which);
      }

   }
}
