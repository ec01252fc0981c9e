/*
 * Runnable that shows a FolderListPopup again with a new width. updatePosition posts it after
 * dismissing the popup.
 */
package com.lanrerex.app.vnotes;

final class FolderPopupShowRunnable
    implements Runnable
{

    final FolderListPopup popup;

    FolderPopupShowRunnable(FolderListPopup folderlistpopup)
    {
        popup = folderlistpopup;
    }

    public final void run()
    {
        popup.showDropDown();
    }
}
