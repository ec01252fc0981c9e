/*
 * Text watcher for the recipient field that, once the text ends with a comma, adds each
 * comma-separated entry as a recipient, clears the field and rebuilds the recipient views. The
 * send button state is refreshed after every change.
 */
package com.lanrerex.app.vnotes;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.StringTokenizer;

final class ToTextWatcher implements TextWatcher
{
    final CM_VnoteToForm toForm;
    
    ToTextWatcher(CM_VnoteToForm form)
    {
        toForm = form;
    }
    
    @Override
    public final void afterTextChanged(Editable editable)
    {
        String s = editable.toString();
        if(s.endsWith(", ") || s.endsWith(","))
        {
            // For example, "a,b, " has its last comma at index 3, leaving "a,b", which yields
            // recipients a and b. StringTokenizer skips the empty tokens that doubled commas would
            // produce.
            int i = s.lastIndexOf(",");
            s = s.substring(0, i);
            for(StringTokenizer stringtokenizer = new StringTokenizer(s, ","); stringtokenizer.hasMoreTokens(); toForm.addRecipient(stringtokenizer.nextToken()));
            toForm.recipientField.setText("");
            toForm.rebuildRecipientViews();
        }
        toForm.updateSendButtonState();
    }
    
    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
    
    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
