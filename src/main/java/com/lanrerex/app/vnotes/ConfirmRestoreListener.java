package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ConfirmRestoreListener implements DialogInterface.OnClickListener {
    final CM_DeletedFolderForm form;
    ConfirmRestoreListener(final CM_DeletedFolderForm cm_deletedfolderform) {
      form = cm_deletedfolderform;
   }

       /**
        * Empties the trash, then requeries so the list reflects the removal.
        */
       public final void onClick(DialogInterface dialoginterface, int i)
       {
           VnoteUtils.emptyDeletedFolder(form.getApplicationContext());
           form.requery();
       }
}
