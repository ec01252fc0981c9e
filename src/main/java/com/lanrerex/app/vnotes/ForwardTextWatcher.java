/*
 * Text watcher for the forward form that re-evaluates the send button after every edit. It
 * refreshes the title only when the text ends with a comma or a comma and space; the before-change
 * and on-change hooks are empty.
 */
package com.lanrerex.app.vnotes;

import android.text.Editable;
import android.text.TextWatcher;

final class ForwardTextWatcher
implements TextWatcher
{
    final CM_VnoteForwardForm form;

    ForwardTextWatcher(final CM_VnoteForwardForm forward_form)
    {
        this.form = forward_form;
    }

    @Override
    public final void afterTextChanged(final Editable editable)
    {
        final String str = editable.toString();
        this.form.updateSendButton();
        if (str.endsWith(",") || str.endsWith(", "))
        {
            this.form.updateTitle();
        }
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence seq, final int x, final int x2, final int y)
    {
    }
    
    @Override
    public final void onTextChanged(final CharSequence seq, final int x, final int x2, final int y)
    {
    }
}
