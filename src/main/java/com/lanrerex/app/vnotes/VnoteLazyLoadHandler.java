/*
 * Message handler for the lazy-loading list form that deals only with what -4096, a visible-range
 * update. Every other message goes to the form's handleMessage.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class VnoteLazyLoadHandler extends Handler {
    final CM_VnoteLazyLoadForm form;

    VnoteLazyLoadHandler(CM_VnoteLazyLoadForm form) {
        super();
        this.form = form;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case -4096:
                // arg1/arg2 carry the new visible range of the list
                form.firstVisible = message.arg1;
                form.lastVisible = message.arg2;
                // A non-negative pendingScrollPosition marks a waiting scroll, which is applied
                // before any data is bound.
                if (form.pendingScrollPosition >= 0) {
                    form.applyPendingScroll();
                }
                // The range is loaded and the adapter notified only when bindRange returns true
                // for some position, so a call that binds nothing causes no redraw.
                if (form.adapter instanceof VnoteListAdapter && form.getVnoteAdapter().bindRange(form.firstVisible, form.lastVisible, form.currentCursor)) {
                    form.loadRange(form.firstVisible, form.lastVisible);
                    if (form.adapter != null) {
                        form.adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                form.handleMessage(message);
                break;
        }
    }
}
