package com.lanrerex.app.vnotes;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Mirrors each non-empty edit of the compose field into the activity's postText buffer.
 */
final class ComposeTextWatcher implements TextWatcher {

   final CM_SocialComposeActivity activity;

   ComposeTextWatcher(CM_SocialComposeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      String text = editable.toString();
      // An empty edit leaves postText holding the last non-empty text, so clearing the
      // field does not wipe that buffer.
      if (!TextUtils.isEmpty(text)) {
         activity.postText.delete(0, activity.postText.length());
         activity.postText.append(text);
      }
      // Runs for every edit, including one that leaves the field empty.
      activity.updateSendButton(text);
   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int before, int count) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}
