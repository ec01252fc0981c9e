/*
 * Sets the EditText it was built with to an empty string when a dialog button is pressed,
 * whichever button it is.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.widget.EditText;

final class ClearEditTextClickListener
  implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
  final VnoteDialogManager dialog;
  final EditText editText;
  
  ClearEditTextClickListener(VnoteDialogManager paramVoicemailDialogManagerImpl, EditText paramEditText)
  {
    this.dialog = paramVoicemailDialogManagerImpl;
    this.editText = paramEditText;
  }
  
  /**
   * The parameter named dialog shadows the field of the same name; only the EditText is touched
   * here.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    editText.setText("");
  }

  /** Backing out of the dialog empties the field too. */
  public final void onCancel(DialogInterface dialog)
  {
    editText.setText("");
  }
}
