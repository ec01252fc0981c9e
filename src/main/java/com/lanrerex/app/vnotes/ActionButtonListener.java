/*
 * Forwards a view click to the static CM_DeletedFolderForm.startMultiRestore, passing the form
 * captured at construction time.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class ActionButtonListener implements View.OnClickListener {
    final CM_DeletedFolderForm form;
    ActionButtonListener(final CM_DeletedFolderForm cm_deletedfolderform) {
      form = cm_deletedfolderform;
   }

       public final void onClick(View view)
       {
           CM_DeletedFolderForm.startMultiRestore(form);
       }
}
