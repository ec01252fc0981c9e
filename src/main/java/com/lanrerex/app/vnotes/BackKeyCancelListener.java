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
        // Consumes only the Back key release (KEYCODE_BACK 4, ACTION_UP 1). All other keys fall
        // through unchanged.
        return i == 4 && keyevent.getAction() == 1;
    }
}
