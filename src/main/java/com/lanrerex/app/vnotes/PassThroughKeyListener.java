/*
 * Declines every key event by returning false, so the dialog processes all keys, including Back,
 * as it normally would.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PassThroughKeyListener
    implements DialogInterface.OnKeyListener
{

    final VnoteDialogManager screen;

    PassThroughKeyListener(VnoteDialogManager screen)
    {
        super();
        this.screen = screen;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyevent)
    {
            return false;
    }
}
