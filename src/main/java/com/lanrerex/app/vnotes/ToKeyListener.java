/*
 * Key handler for the recipient form that turns an Enter key-down in the recipient field into one
 * recipient, then clears the field and rebuilds the recipient views. Other keys, actions and views
 * return false.
 */
package com.lanrerex.app.vnotes;

import android.view.KeyEvent;
import android.view.View;

final class ToKeyListener implements android.view.View.OnKeyListener
{
    final CM_VnoteToForm toForm;
    
    ToKeyListener(CM_VnoteToForm form)
    {
        toForm = form;
    }
    
    @Override
    public final boolean onKey(View view, int i, KeyEvent keyevent)
    {
        boolean flag = false;
        int j;
        String s;
        // Enter key pressed in the recipient field
        if(view == toForm.recipientField && keyevent.getAction() == KeyEvent.ACTION_DOWN && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        {
            flag = true;
            s = toForm.recipientField.getText().toString();
            // For example, "bob, " has its last comma at index 3, leaving "bob". Commas in the
            // middle are not split, so the text is added as a single recipient.
            if(s.endsWith(",") || s.endsWith(", "))
            {
                j = s.lastIndexOf(",");
                s = s.substring(0, j);
            }
            toForm.addRecipient(s);
            toForm.recipientField.setText("");
            toForm.rebuildRecipientViews();
        }
        return flag;
    }
}
