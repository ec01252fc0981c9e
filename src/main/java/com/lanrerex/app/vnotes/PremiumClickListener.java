package com.lanrerex.app.vnotes;

import android.view.View;

final class PremiumClickListener implements View.OnClickListener {
  final CM_VnotePlaybackForm form;

  PremiumClickListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final View view) {
    form.subscribeMrc();
  }
}
