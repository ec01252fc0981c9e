/*
 * Key listener that returns false for every key, so no key is consumed and the dialog handles all
 * of them, Back included, in its default way.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class NoKeyListener
    implements DialogInterface.OnKeyListener
{

    final VnoteDialogManager screen;

    NoKeyListener(VnoteDialogManager screen)
    {
        super();
        this.screen = screen;
    }

    @Override
    public final boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyevent)
    {
        return false;
    }
}
