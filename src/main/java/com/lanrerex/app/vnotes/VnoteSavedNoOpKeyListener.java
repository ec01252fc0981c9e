/*
 * Returns false for every key, so the dialog handles Back and all other keys in its usual way.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class VnoteSavedNoOpKeyListener
    implements DialogInterface.OnKeyListener
{
    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        boolean flag = false;
        return flag;
    }

    VnoteSavedNoOpKeyListener(CM_VnoteSaved aOwner) {
        owner = aOwner;
    }

    CM_VnoteSaved owner;
}
