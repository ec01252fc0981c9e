/*
 * Forwards every click on the view it is set on to the privacy form's handleBack.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

/**
 * PrivacyWebFormClickListener - class to listen click event
 *
 */
final class PrivacyWebFormClickListener implements View.OnClickListener {

  final SM_PrivacyWebForm form;

  PrivacyWebFormClickListener(SM_PrivacyWebForm form) {
    this.form = form;
  }

  @Override
  public final void onClick(View view) {
    form.handleBack();
  }
}
