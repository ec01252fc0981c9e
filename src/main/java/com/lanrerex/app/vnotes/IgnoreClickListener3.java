/*
 * Empty dialog button handler: a click does nothing here, and the button index and dialog are both
 * ignored.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class IgnoreClickListener3
    implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;

    IgnoreClickListener3(VnoteDialogManager screen)
    {
        super();
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
