/*
 * Prev-button handler for TipDialog: it shows the tip before currentIndex, clamped so the first
 * tip simply redraws.
 */
package com.lanrerex.app.customui;

import android.view.View;

final class TipPrevListener implements View.OnClickListener
{
   final TipDialog tipDialog;

   TipPrevListener(TipDialog dialog)
   {
      this.tipDialog = dialog;
   }

   @Override
   public final void onClick(View v)
   {
      int prevIndex = tipDialog.currentIndex - 1;
      if (prevIndex < 0)
      {
         prevIndex = 0;
      }
      tipDialog.showTip(prevIndex);
   }
}
