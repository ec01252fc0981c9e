/*
 * Any button click on the attached dialog refreshes the delete form through refreshAfterDelete,
 * whichever button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteFormDismissClickListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int which)
    {
        form.refreshAfterDelete();
    }

    DeleteFormDismissClickListener(CM_VnoteSavedDeleteForm cm_vnoteSavedDeleteForm)
    {
        form = cm_vnoteSavedDeleteForm;
    }

    CM_VnoteSavedDeleteForm form;
}
