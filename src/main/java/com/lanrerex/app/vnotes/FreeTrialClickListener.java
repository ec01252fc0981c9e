package com.lanrerex.app.vnotes;

import android.view.View;

final class FreeTrialClickListener implements View.OnClickListener {
  final CM_VnotePlaybackForm form;

  FreeTrialClickListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final View view) {
    form.onFreeTrialClicked();
  }
}
