/*
 * Dialog button handler that calls deleteAfterRestore on the captured form, whichever button index
 * it receives; it holds no state of its own.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteAfterListener implements DialogInterface.OnClickListener {
    final CM_DeletedFolderForm form;
    DeleteAfterListener(final CM_DeletedFolderForm cm_deletedfolderform) {
      form = cm_deletedfolderform;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
      form.deleteAfterRestore();
   }
}
