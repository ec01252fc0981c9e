package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener
    implements DialogInterface.OnKeyListener
{

    final VnoteDialogManager screen;

    BackKeyDismissListener(VnoteDialogManager dialogmanager)
    {
        super();
        this.screen = dialogmanager;
    }

    @Override
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // Consumes only the Back key release, so Back does not
        // cancel the dialog.
        return i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP;
    }


}
