/*
 * Dialog button handler that makes the record form show its dialog with id 4, ignoring which
 * button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RecordFormDialogListener implements android.content.DialogInterface.OnClickListener
{

    RecordFormDialogListener(CM_VnoteRecordForm vnoterecordform)
    {
        super();
        form = vnoterecordform;
    }

    final CM_VnoteRecordForm form;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.showDialog(4);
    }
}
