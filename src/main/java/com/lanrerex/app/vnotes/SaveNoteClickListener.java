/*
 * On click, logs the EditText's text as user feedback together with the current analytics session
 * id and the ad show state, then empties the field.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dallenia.analytics.AnalyticsManager;

final class SaveNoteClickListener
  implements DialogInterface.OnClickListener
{
  final VnoteDialogManager dialog;
  final EditText editText;
  
  SaveNoteClickListener(VnoteDialogManager paramVoicemailDialogManagerImpl, EditText paramEditText)
  {
    this.dialog = paramVoicemailDialogManagerImpl;
    this.editText = paramEditText;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    long sessionId = AnalyticsManager.getSessionId();
    String fileName = editText.getText().toString();
    int adShowState = VnoteManager.getInstance().getAdShowState();
    AnalyticsManager.logUserFeedback(Long.valueOf(sessionId), fileName, adShowState);
    // Because the text is cleared after logging, a later click with nothing new typed logs an
    // empty string.
    editText.setText("");
  }
}
