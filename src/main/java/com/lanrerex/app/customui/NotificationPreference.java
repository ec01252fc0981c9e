/*
 * Dialog preference that lists notification choices as checkable rows and remembers which one the
 * user confirms. onPrepareDialogBuilder pairs two string arrays into ChoiceItems and shows them in
 * a ChoiceAdapter with the stored index pre-checked. It wires OK to ConfirmClickListener and
 * Cancel to CancelClickListener. Both listeners read confirmListener directly, so OK updates the
 * index only when a confirm listener has been set.
 */
package com.lanrerex.app.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.lanrerex.app.vnotes.R;

import java.util.Vector;

public final class NotificationPreference extends DialogPreference
{

   private int selectedIndex;
   /**
    * Package-private so ConfirmClickListener and CancelClickListener can read it.
    */
   DialogInterface.OnClickListener confirmListener;

   public final void setSelectedIndex(int evalue)
   {
      this.selectedIndex = evalue;
   }

   public final void setConfirmListener(DialogInterface.OnClickListener listener)
   {
      this.confirmListener = listener;
   }

   public NotificationPreference(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   @Override
   protected final void onPrepareDialogBuilder(AlertDialog.Builder builder)
   {

      Context context = getContext();
      Vector choices = new Vector();

      String[] titles = context.getResources().getStringArray(
            R.array.notification_preference_titles);
      String[] descs = context.getResources().getStringArray(
            R.array.notification_preference_descriptions);

      // Titles and descriptions are paired by index, so the descriptions array must be at least as
      // long as the titles array, or this loop throws.
      for (int i = 0; i < titles.length; i++)
      {
         choices.add(new ChoiceItem(titles[i], descs[i]));
      }

      ChoiceAdapter adapter = new ChoiceAdapter(context, choices);

      // selectedIndex starts at 0, so the first row is checked until OK stores another index. The
      // null listener means a tap only moves the check mark, and nothing is saved until OK.
      builder.setSingleChoiceItems(adapter, this.selectedIndex, null);

      builder.setPositiveButton(R.string.dialog_button_ok,
            new ConfirmClickListener(this));

      builder.setNegativeButton(R.string.dialog_button_cancel,
            new CancelClickListener(this));
   }

}
