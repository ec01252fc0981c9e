/*
 * One-shot layout listener. After the first global layout it sets the drop-down section's height
 * to the title section's measured height, requests layout, and unregisters itself so the resize
 * happens once.
 */
package com.lanrerex.app.vnotes;

import android.view.ViewTreeObserver;

final class DropDownLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{

    final FolderDropDownController owner;

    DropDownLayoutListener(FolderDropDownController folderdropdowncontroller)
    {
        owner = folderdropdowncontroller;
    }

    public final void onGlobalLayout()
    {
        owner.dropDownSection.getLayoutParams().height = owner.titleSection.getMeasuredHeight();
        owner.dropDownSection.requestLayout();
        owner.titleSection.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
