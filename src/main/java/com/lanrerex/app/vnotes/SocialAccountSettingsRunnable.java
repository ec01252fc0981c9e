package com.lanrerex.app.vnotes;

/**
 * SocialAccountSettingsRunnable - updates the social account settings when run.
 *
 */
final class SocialAccountSettingsRunnable implements Runnable {

  final SM_SocialAccountSettings settings;

  SocialAccountSettingsRunnable(SM_SocialAccountSettings settings) {
    super();
    this.settings = settings;
  }

  @Override
  public final void run() {
    // Only refreshes the account summaries. It runs on whichever thread executes this runnable.
    settings.updateAccountSummaries();
  }
}
