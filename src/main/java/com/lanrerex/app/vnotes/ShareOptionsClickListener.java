/*
 * Handles the share-options list by comparing the tapped string with the stored options: the first
 * sends a message, the second sends to recipients using the form's replyAll flag, and a third,
 * when present, opens the text path. Dialog 17 is removed after each accepted choice.
 */
package com.lanrerex.app.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;

import android.content.DialogInterface;
import android.text.TextUtils;

final class ShareOptionsClickListener implements
    DialogInterface.OnClickListener {
  final CM_VnotePlaybackForm form;
  final String[] selections;

  ShareOptionsClickListener(final CM_VnotePlaybackForm form,
      final String[] selections) {
    this.form = form;
    this.selections = selections;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    // Ids 0 and 1 pass, and any id passes when there are exactly three options; for example two
    // options with id 2 only logs an error.
    if (id < 2 || selections.length == 3) {
      final String selected = selections[id];
      final String optionShare = selections[0];
      final String optionMail = selections[1];
      String optionEmail = null;
      if (selections.length > 2) {
        optionEmail = selections[2];
        // Only a non-empty selection equal to the third option opens the text path.
        if (!TextUtils.isEmpty(selected) && selected.equals(optionEmail)) {
          DebugLog.logInfo(6, "launch email sender");
          CM_VnotePlaybackForm.onOpenTextPath(this.form);
        }
      }
      if (selected.equals(optionShare)) {
        CM_VnotePlaybackForm.onSendMessageRequested(this.form);
      } else if (selected.equals(optionMail)) {
        CM_VnotePlaybackForm.onSendToRecipient(this.form, this.form.replyAll);
      }
      this.form.removeDialog(17);
    } else {
      DebugLog.logError(6, "invalid selection.");
    }
  }
}
