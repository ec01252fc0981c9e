/*
 * Forwards each primary-clipboard change seen while registered to the form's notifyCopied; the
 * long-press message handler registers it and the action-mode callback unregisters it.
 */
package com.lanrerex.app.vnotes;

import android.content.ClipboardManager;

/**
 * This object listens to the Clipboard change listeners.
 */
final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
  final CM_VnotePlaybackForm form;

  ClipboardChangeListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onPrimaryClipChanged() {
    this.form.notifyCopied();
  }
}
