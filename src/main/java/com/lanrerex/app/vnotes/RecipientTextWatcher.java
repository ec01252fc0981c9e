package com.lanrerex.app.vnotes;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.StringTokenizer;

/**
 * This watcher splits the typed addresses into recipients.
 */
final class RecipientTextWatcher implements TextWatcher
{
  // Our owner
  final CM_VnoteRecordForm form;

  RecipientTextWatcher(CM_VnoteRecordForm rec)
  {
    form = rec;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    // Tokenize the string since we are watching the address box text
    String tokenString = editable.toString();
    // Remember the text as typed
    form.pendingText = tokenString;

    // check if there is a tokenizing to perform.  don't perform a
    // tokenizing whilst an address name is under edit.
    if (!form.addIfPhoneNumber(tokenString))
    {
      // If this token does end with a ',' then it needs to be tokenized
      // The delimiter must match the string: ',' or ', '
      if (tokenString.endsWith(", ") || tokenString.endsWith(","))
      {
        // Only use portion up to the last comma
        final int span = tokenString.lastIndexOf(",");
        // Text after the last comma is kept out of this pass. For example, "a, b," becomes "a, b".
        tokenString = tokenString.substring(0, span);
        // StringTokenizer skips empty fields and keeps spaces. "a,,b" gives "a" and "b", and "a,
        // b" gives "a" and " b".
        final StringTokenizer tokenizer =
          new StringTokenizer(tokenString, ",");
        while (tokenizer.hasMoreTokens())
        {
          final String single = tokenizer.nextToken();
          form.addRecipient(single);
        }
        form.sendDelayedUpdate();
        form.refreshRecipientViews();
      }
    }
  }


  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    ;
  }


  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
    ;
  }
}
