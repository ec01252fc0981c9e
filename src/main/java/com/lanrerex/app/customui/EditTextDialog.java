/*
 * AlertDialog whose body is the edit_dialog layout; callers get its EditText to set a hint or
 * starting text and to read the input. The view is set in the constructor so it is in place before
 * the dialog is shown. setHint and setText do nothing when the layout lacks the editText id.
 */
package com.lanrerex.app.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lanrerex.app.vnotes.R;

public final class EditTextDialog extends AlertDialog
{
   EditText editText;
   Context context;

   public EditTextDialog(Context context)
   {
      super(context);
      this.context = context;
      LayoutInflater factory = LayoutInflater.from(this.context);

      View dialogView = factory.inflate(R.layout.edit_dialog, null,
            false);

      editText = (EditText) dialogView.findViewById(R.id.editText);

      setView(dialogView);
   }

   public final EditText getEditText()
   {
      return editText;
   }
   
   public final void setHint(String hint)
   {
      if (editText != null)
      {
         editText.setHint(hint);
      }
   }

   public final void setText(String text)
   {
      if (editText != null)
      {
         editText.setText(text);
      }
   }
}
