/*
 * Closes the TipDialog it was built with when the attached view is clicked.
 */
package com.lanrerex.app.vnotes;

import android.view.View;
import com.lanrerex.app.customui.TipDialog;

final class DismissDialogViewListener
    implements android.view.View.OnClickListener
{

    final VnoteDialogManager screen;
    final TipDialog dialog;

    DismissDialogViewListener(VnoteDialogManager vnotedialogmanager, TipDialog tipdialog)
    {
        super();
        screen = vnotedialogmanager;
        dialog = tipdialog;
    }

    @Override
    public void onClick(View view)
    {
        // Only this dialog instance is dismissed; no Activity-managed dialog id is removed here.
        dialog.dismiss();
    }
}
