/*
 * Dialog button handler bound to one CM_DeletedFolderForm; the pressed button index is ignored, so
 * whichever button it is attached to triggers the same work.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ConfirmRestoreListener implements DialogInterface.OnClickListener {
    final CM_DeletedFolderForm form;
    ConfirmRestoreListener(final CM_DeletedFolderForm cm_deletedfolderform) {
      form = cm_deletedfolderform;
   }

       /**
        * Empties the trash, then refreshes so the list reflects the removal.
        */
       public final void onClick(DialogInterface dialoginterface, int i)
       {
           VnoteUtils.emptyDeletedFolder(form.getApplicationContext());
           form.onRequestFinished();
       }
}
