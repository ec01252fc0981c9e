/*
 * Dialog key listener that finishes the owning saved-note activity when a back key event reaches
 * the dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyFinishListener2 implements android.content.DialogInterface.OnKeyListener
{

    BackKeyFinishListener2(CM_VnoteSaved vnotesaved)
    {
        super();
        activity = vnotesaved;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        if(i == KeyEvent.KEYCODE_BACK)
            activity.finish();
        // Returns false so the key is not consumed and the dialog still handles it as usual.
        return false;
    }

    final CM_VnoteSaved activity;
}
