/*
 * Dialog button handler that finishes the record form activity, whichever button index is passed
 * in.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RecordFormExitListener implements android.content.DialogInterface.OnClickListener
{

    RecordFormExitListener(CM_VnoteRecordForm vnoterecordform)
    {
        super();
        form = vnoterecordform;
    }

    final CM_VnoteRecordForm form;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.finish();
    }
}
