package com.lanrerex.app.vnotes;

import android.widget.CompoundButton;

/**
 * @brief does nothing. blank implementation of check change listener.
 */
final class CheckChangeNoOpListener implements CompoundButton.OnCheckedChangeListener {
    final VnoteDialogManager handler;

    /**
     * constructor
     *
     * @param inHandler
     *            owning dialog manager
     */
    CheckChangeNoOpListener(VnoteDialogManager inHandler) {
        handler = inHandler;
    }

    /**
     * Ignores every check change; toggling the box triggers no action of its own.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        return;
    }
}
