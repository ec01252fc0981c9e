/*
 * Dialog button handler that calls the record form's onResume directly, rerunning its resume logic
 * for any button.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class RecordFormRetryListener implements android.content.DialogInterface.OnClickListener
{

    RecordFormRetryListener(CM_VnoteRecordForm vnoterecordform)
    {
        super();
        form = vnoterecordform;
    }

    final CM_VnoteRecordForm form;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.onResume();
    }
}
