/*
 * Wraps a call to updateAccountSummaries on the given settings object, so the refresh can be
 * posted to a thread or handler.
 */
package com.lanrerex.app.vnotes;

final class SocialSettingsRunner implements Runnable {
    final SM_SocialAccountSettings settings;
    SocialSettingsRunner(SM_SocialAccountSettings sm_socialaccountsettings) {
    
    settings = sm_socialaccountsettings;
    }
    public final void run() {
    
        settings.updateAccountSummaries();
    }
}
