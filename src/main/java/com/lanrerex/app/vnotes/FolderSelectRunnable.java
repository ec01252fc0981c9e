/*
 * Runnable posted by FolderListPopup after a pick. It opens the chosen folder's screen through
 * VnoteUtils from the popup's activity.
 */
package com.lanrerex.app.vnotes;

final class FolderSelectRunnable
    implements Runnable
{

    final FolderListPopup popup;
    final long folderId;

    FolderSelectRunnable(FolderListPopup folderlistpopup, long l)
    {
        popup = folderlistpopup;
        folderId = l;
    }

    public final void run()
    {
        // The id is narrowed to int. 1, 3, 5 and 6 each start a screen, while 2, 4 and any other
        // value do nothing.
        switch((int)folderId)
        {
        case 2:
        case 4:
        default:
            return;

        case 5:
            VnoteUtils.startSavedList(popup.activity);
            return;

        case 3:
            VnoteUtils.openInbox(popup.activity);
            return;

        case 1:
            VnoteUtils.startOutbox(popup.activity);
            return;

        case 6:
            VnoteUtils.startDeletedFolder(popup.activity);
            break;
        }
    }
}
