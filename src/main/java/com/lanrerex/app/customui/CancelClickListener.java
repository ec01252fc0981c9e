/*
 * Cancel-button handler for a NotificationPreference: it forwards the click to the preference's
 * confirm listener, if one is set, without touching the stored selected index.
 */
package com.lanrerex.app.customui;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{   
   final NotificationPreference preference;

   CancelClickListener(NotificationPreference pref)
   {
      this.preference = pref;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      if (this.preference.confirmListener != null)
      {
         this.preference.confirmListener.onClick(dialog, which);
      }
   }
}
