/*
 * A click on the dialog, whichever button it is, closes the delete form through its closeForm
 * method.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteFormOkListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int i)
    {
        form.closeForm();
    }

    DeleteFormOkListener(CM_VnoteSavedDeleteForm cm_vnoteSavedDeleteForm)
    {
        form = cm_vnoteSavedDeleteForm;
    }

    CM_VnoteSavedDeleteForm form;
}
