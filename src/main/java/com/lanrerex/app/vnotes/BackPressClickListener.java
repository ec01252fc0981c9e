package com.lanrerex.app.vnotes;

import android.view.View;

final class BackPressClickListener implements View.OnClickListener {
  final CM_VnotePlaybackForm form;

  BackPressClickListener(final CM_VnotePlaybackForm form) {
    this.form = form;
  }

  @Override
  public void onClick(final View view) {
    form.onBackPressed();
  }
}
