/*
 * Dialog button handler that asks the record form to rerecord, whichever button index it receives.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RecordFormActionListener implements android.content.DialogInterface.OnClickListener
{

    RecordFormActionListener(CM_VnoteRecordForm vnoterecordform)
    {
        super();
        form = vnoterecordform;
    }

    final CM_VnoteRecordForm form;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.rerecord();
    }
}
