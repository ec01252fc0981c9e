/*
 * Handles a dialog button press by calling checkPendingItems on the captured form; the pressed
 * button index is ignored.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ActionButtonSecondListener implements DialogInterface.OnClickListener {
    final CM_DeletedFolderForm form;
    ActionButtonSecondListener(final CM_DeletedFolderForm cm_deletedfolderform) {
      form = cm_deletedfolderform;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
      form.checkPendingItems();
   }
}
