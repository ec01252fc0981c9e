/*
 * Closes the theme setting screen when the view it is attached to is clicked.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

/**
 * ThemeSettingFinishClickListener - finishes the theme setting screen on click.
 *
 */
final class ThemeSettingFinishClickListener implements View.OnClickListener {

  final ThemeSetting settings;

  ThemeSettingFinishClickListener(ThemeSetting settings) {
    super();
    this.settings = settings;
  }

  @Override
  public final void onClick(View v) {
    settings.finish();
  }
}
