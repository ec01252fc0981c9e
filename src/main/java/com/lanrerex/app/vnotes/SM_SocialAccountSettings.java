/*
 * A settings screen for linking Facebook and Twitter accounts. Each preference's summary shows the
 * saved account name when a session or credentials exist, and a generic prompt when they do not.
 * Clicking a preference logs in or out through SocialShareManager, and for Twitter it can start an
 * OAuth activity whose result comes back to onActivityResult under request code 15. Summaries are
 * refreshed on resume, after each OAuth result, and on the UI thread after the social listener
 * reports authorization.
 */
package com.lanrerex.app.vnotes;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.lanrerex.integration.app.CM_PreferenceForm;
import com.lanrerex.integration.logging.Logger;

public class SM_SocialAccountSettings extends CM_PreferenceForm implements
        Preference.OnPreferenceClickListener, SocialEventListener {
    private PreferenceScreen facebookPreference;

    private PreferenceScreen twitterPreference;

    /**
     * Each summary falls back to the generic account prompt when the account is not linked or no
     * saved name exists.
     */
    final void updateAccountSummaries() {
        if (twitterPreference != null) {
            // For Twitter, linking is judged by stored credentials, and the name comes from
            // "preference_twitter_user_screen_name".
            if (SocialShareManager.getInstance2().hasCredentials()) {
                String accountName = PreferenceManager
                        .getDefaultSharedPreferences(this).getString(
                        "preference_twitter_user_screen_name", "");
                if (!TextUtils.isEmpty(accountName)) {
                    twitterPreference
                            .setSummary(String
                                    .format(getString(R.string.preference_summary_saved_twitter_username),
                                            accountName));
                } else {
                    twitterPreference
                            .setSummary(R.string.preference_summary_twitter_account);
                }
            } else
                twitterPreference
                        .setSummary(R.string.preference_summary_twitter_account);
        }

        // The Facebook summary is left unchanged if SocialShareManager has no Facebook object.
        if (facebookPreference != null
                && SocialShareManager.getInstance2().getFacebook() != null) {
            if (SocialShareManager.getInstance2().getFacebook()
                    .isSessionValid()) {
                String accountName = PreferenceManager
                        .getDefaultSharedPreferences(this).getString(
                        "preference_facebook_name", "");
                if (!TextUtils.isEmpty(accountName)) {
                    facebookPreference
                            .setSummary(String
                                    .format(getString(R.string.preference_summary_saved_facebook_username),
                                            accountName));
                } else {
                    facebookPreference
                            .setSummary(R.string.preference_summary_facebook_account);
                }
            } else
                facebookPreference
                        .setSummary(R.string.preference_summary_facebook_account);

        }

    }

    /**
     * Does nothing: social status events do not change this screen.
     */
    @Override
    public final void onEvent(int socialStatus) {
        // Dummy implementation
    }

    @Override
    public final void onError(int socialAccountType, TwitterError status) {
        // Dummy implementation

    }

    @Override
    public final void onAuthorized() {
        Logger.logError(6, "onSocialStatusOAuthSuccess StatusMode 2");
        // Views may only be touched on the UI thread, so the summary refresh is posted there
        // through SocialAccountSettingsRunnable.
        runOnUiThread(new SocialAccountSettingsRunnable(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Request code 15 matches the Twitter OAuth login started in onPreferenceClick. A
            // canceled result changes nothing.
            case 15: {
                if (resultCode == RESULT_OK) {
                    String verifier;
                    try {
                        verifier = data.getExtras().getString("oauth_verifier");
                        SocialShareManager.getInstance2().updateAccessToken(verifier);
                        updateAccountSummaries();
                    } catch (Exception e) {
                        Logger.logInfo(6, "Exception in onActivityResult ");
                    }
                }
            }
                break;

            // Request code 10 is given to the Facebook object only on RESULT_OK, and then the
            // summaries are refreshed.
            case 10: {
                if (resultCode == RESULT_OK) {
                    Logger.logInfo(6, "ACTIVITY_RESULT_FACEBOOK_OAUTH");
                    SocialShareManager.getInstance2().getFacebook()
                            .authorizeCallback(requestCode, resultCode, data);
                    updateAccountSummaries();
                }
            }
        }

        // super is called after both cases, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.vtt_social_account_settings);
        facebookPreference = (PreferenceScreen) findPreference("preference_facebook_account");
        if (facebookPreference != null) {
            facebookPreference.setOnPreferenceClickListener(this);
        }
        twitterPreference = (PreferenceScreen) findPreference("preference_twitter_account");
        if (twitterPreference != null) {
            twitterPreference.setOnPreferenceClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == facebookPreference) {
            // A valid Facebook session means the click logs out, and otherwise it starts
            // authorization.
            if (SocialShareManager.getInstance2().getFacebook()
                    .isSessionValid())
                SocialShareManager.getInstance2().logoutFacebook(this);
            else
                SocialShareManager.getInstance2().authorizeFacebook(this);
            return true;
        } else if (preference == twitterPreference) {
            // With Twitter credentials stored, the click calls initTwitter. Otherwise it starts
            // the OAuth login, whose result returns to onActivityResult with request code 15.
            if (SocialShareManager.getInstance2().hasCredentials()) {
                SocialShareManager.getInstance2().initTwitter(this);
            } else {
                SocialShareManager.getInstance2().startOAuthLoginForResult(this,
                        15);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so changes made elsewhere show up when the user returns.
        updateAccountSummaries();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is kept only from onStart to onStop, so onAuthorized runs only while the
        // screen is visible.
        SocialShareManager.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SocialShareManager.removeListener(this);
    }

}
