package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

/**
 * To handle messages from the VnoteRecordForm
 */
final class RecordFormHandler extends Handler
{
  // Owner
  final CM_VnoteRecordForm form;

  RecordFormHandler(CM_VnoteRecordForm f)
  {
    form = f;
  }


  /**
   * Overwrite this to handle messages as per interface
   */
  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
      // A showing greeting dialog is dismissed before the form finishes.
      case 4:
        if (form.greetingSavedDialog != null && form.greetingSavedDialog.isShowing())
        {
          form.greetingSavedDialog.dismiss();
        }
        // Close the form
        form.finish();
        break;

      // The recipient box and the remembered pending text are cleared together.
      case 10:
        form.recipientEditor.setText("");
        form.pendingText = "";
        break;
    }
  }
}
