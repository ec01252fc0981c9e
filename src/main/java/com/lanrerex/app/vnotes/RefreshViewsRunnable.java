/*
 * Task that first closes the form's progress dialogs and then refreshes its playback views.
 */
package com.lanrerex.app.vnotes;

final class RefreshViewsRunnable implements Runnable {
  final CM_VnotePlaybackForm form;

  RefreshViewsRunnable(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void run() {
    this.form.dismissProgressDialogs();
    this.form.refreshPlaybackViews();
  }
}
