/*
 * Text watcher on a CM_RecipientEditor. It marks the editor's tokenizer dirty on every edit, so
 * recipients are parsed again on the next read. It also checks for key codes typed into the field:
 * text longer than three characters that starts with "#*" and ends with "#" is handed to
 * KeySequence. If KeySequence accepts it, the field is cleared and a wake-up intent is posted
 * through CM_Service when an instance exists.
 */
package com.lanrerex.app.customui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanrerex.core.KeySequence;
import com.lanrerex.integration.app.CM_Service;

final class RecipientTextWatcher implements TextWatcher
{
   final CM_RecipientEditor editor;

   RecipientTextWatcher(CM_RecipientEditor e)
   {
      this.editor = e;
   }

   @Override
   public void afterTextChanged(Editable es)
   {
      this.editor.tokenizer.dirty = true;
      String string = this.editor.getText().toString();
      // The length check skips "#*#" (3 characters) and the empty text that follows the clear
      // below.
      if (string != null && string.length() > 3)
      {
         if (string.startsWith("#*") && string.endsWith("#"))
         {

            KeySequence ks = KeySequence.getInstance();
            if (ks.handleCode(string))
            {
               // Clearing the field fires afterTextChanged again, but empty text fails the length
               // check, so there is no loop.
               this.editor.setText("");

               CM_Service serv = CM_Service.getInstance();
               if (serv != null)
               {
                  Intent bounceIntent = new Intent();
                  bounceIntent.setAction("com.lanrerex.app.vnotes.SERVICE_WAKEUP");
                  serv.getInstance();
                  CM_Service.postEvent(bounceIntent);
               }
            }
         }
      }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count,
         int after)
   {
   }

   @Override
   public void onTextChanged(CharSequence text, int start,
         int lengthBefore, int lengthAfter)
   {
   }
}
