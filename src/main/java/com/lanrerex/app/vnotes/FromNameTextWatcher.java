/*
 * Text watcher for FromNameDialog that enables the OK button while the name field holds any text
 * and disables it when the field is empty. Both branches skip the button while it is still null,
 * which is the case before the dialog's onStart. The other two callbacks are empty.
 */
package com.lanrerex.app.vnotes;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class FromNameTextWatcher
implements TextWatcher
{
    final FromNameDialog dialog;
    
    FromNameTextWatcher(final FromNameDialog from_name_dialog)
    {
        this.dialog = from_name_dialog;
    }
    
    @Override
    public final void afterTextChanged(final Editable editable)
    {
        final String str = editable.toString();
        
        if (!TextUtils.isEmpty(str))
        {
            if (dialog.okButton != null)
            {
                dialog.okButton.setEnabled(true);
            }
        }
        else if (dialog.okButton != null)
        {
            dialog.okButton.setEnabled(false);
        }
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence seq, final int x, final int x2, final int y)
    {
    }
    
    @Override
    public final void onTextChanged(final CharSequence seq, final int x, final int y, final int z)
    {
    }
}
