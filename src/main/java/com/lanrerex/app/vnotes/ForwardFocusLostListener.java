/*
 * Focus listener that refreshes the forward form's title through updateTitle when the watched view
 * loses focus; gaining focus does nothing.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class ForwardFocusLostListener
implements View.OnFocusChangeListener
{
    final CM_VnoteForwardForm form;
    
    ForwardFocusLostListener(final CM_VnoteForwardForm forward_form)
    {
        this.form = forward_form;
    }
    
    @Override
    public final void onFocusChange(final View view, final boolean has_focus)
    {
        if (!has_focus)
        {
            this.form.updateTitle();
        }
    }
}
