/*
 * Confirms a theme choice. It saves the screen's selected theme, clears the ThemeSetting cache and
 * closes the screen, then opens the inbox.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * ThemeSettingInboxClickListener - applies the selected theme and opens the inbox.
 *
 */
final class ThemeSettingInboxClickListener implements DialogInterface.OnClickListener {

  final ThemeSetting settings;

  ThemeSettingInboxClickListener(ThemeSetting settings) {
    super();
    this.settings = settings;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    VnoteManager.getInstance().setTheme(settings.selectedTheme);
    ThemeSetting.clearCache();
    settings.finish();
    Intent playList = new Intent(settings.context, CM_VnoteInbox.class);
    // With CLEAR_TOP, an inbox already on the stack comes forward and the activities above it are
    // finished, instead of a second inbox being stacked on top.
    playList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    settings.startActivity(playList);
  }
}
