/*
 * Dialog click listener for the friendly-names form whose onClick is empty, leaving the dialog's
 * default handling as the only effect of a click.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class FriendlyNamesNoopListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteFriendlyNamesForm form;
    
    FriendlyNamesNoopListener(final CM_VnoteFriendlyNamesForm friendly_names_form)
    {
        this.form = friendly_names_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        // do nothing
    }
}
