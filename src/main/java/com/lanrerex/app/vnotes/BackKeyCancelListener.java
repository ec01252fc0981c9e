package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyCancelListener
    implements DialogInterface.OnKeyListener
{

    final VnoteDialogManager screen;

    BackKeyCancelListener(VnoteDialogManager screen)
    {
        super();
        this.screen = screen;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyevent)
    {
        // Consumes only the Back key release. All other keys fall
        // through unchanged.
        return i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP;
    }
}
