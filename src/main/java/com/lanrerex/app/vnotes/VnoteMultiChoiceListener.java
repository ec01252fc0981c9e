/*
 * Base multi-choice listener that keeps the lazy-load form's actionModeEnded flag in step with the
 * action mode. Prepare refreshes item states and clears the flag, while destroy sets it.
 * Subclasses reach these through super calls.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.Menu;
import android.widget.AbsListView;

abstract class VnoteMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    final CM_VnoteLazyLoadForm form;

    VnoteMultiChoiceListener(CM_VnoteLazyLoadForm form) {
        super();
        this.form = form;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        form.actionModeEnded = true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        form.refreshItemStates();
        form.actionModeEnded = false;
        return false;
    }
}
