/*
 * Next-button handler for TipDialog: it shows the tip after currentIndex, or dismisses the dialog
 * when the last tip is already showing.
 */
package com.lanrerex.app.customui;

import android.view.View;

final class TipNextListener implements View.OnClickListener
{
   final TipDialog tipDialog;

   TipNextListener(TipDialog dialog)
   {
      this.tipDialog = dialog;
   }

   @Override
   public final void onClick(View v)
   {
      int nextIndex = tipDialog.currentIndex + 1;
      if (nextIndex >= tipDialog.tips.size())
      {
         tipDialog.dismiss();
      }
      else
      {
         tipDialog.showTip(nextIndex);
      }
   }
}
