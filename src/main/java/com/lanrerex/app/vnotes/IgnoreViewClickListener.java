/*
 * Despite its name, this handles dialog button clicks rather than view clicks, and its onClick
 * does nothing.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class IgnoreViewClickListener
    implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;

    IgnoreViewClickListener(VnoteDialogManager vnotedialogmanager)
    {
        super();
        screen = vnotedialogmanager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
