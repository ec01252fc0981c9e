package com.lanrerex.app.vnotes;

import android.view.View;

/**
 * Forwards clicks to the form's exit confirmation
 */
final class RecordFormClickListener implements View.OnClickListener
{
  // Our owner
  final CM_VnoteRecordForm form;

  RecordFormClickListener(CM_VnoteRecordForm rec)
  {
    form = rec;
  }


  /**
   * Ask the form to confirm the exit
   */
  @Override
  public final void onClick(View v)
  {
    // Every click on the attached view goes to confirmExit. The view itself is not inspected.
    form.confirmExit();
  }
}
