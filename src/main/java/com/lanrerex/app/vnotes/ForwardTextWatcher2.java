/*
 * Text watcher for the forward form that refreshes the send button on every edit and also
 * refreshes the title when the text ends in a comma or comma-space.
 */
package com.lanrerex.app.vnotes;

import android.text.Editable;
import android.text.TextWatcher;

final class ForwardTextWatcher2 implements TextWatcher
{
    final CM_VnoteTextForwardForm forwardForm;
    
    ForwardTextWatcher2(CM_VnoteTextForwardForm form)
    {
        forwardForm = form;
    }
    
    @Override
    public final void afterTextChanged(Editable editable)
    {
        String s = editable.toString();
        forwardForm.updateSendButton();
        // For example, "ann," or "ann, " triggers updateTitle, while "ann" only updates the send
        // button.
        if(s.endsWith(",") || s.endsWith(", "))
        {
            forwardForm.updateTitle();
        }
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
