/*
 * Dialog button listener whose onClick is empty, so a click runs no code of its own, whichever
 * button it is.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class IgnoreClickListener2
    implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;

    IgnoreClickListener2(VnoteDialogManager screen)
    {
        super();
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
