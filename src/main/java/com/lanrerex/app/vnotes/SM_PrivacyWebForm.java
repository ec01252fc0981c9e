/*
 * An activity that shows an ad-privacy page in a JavaScript-enabled WebView and returns a result
 * to the caller. handlePrivacyResponse turns a verified response into a RESULT_OK intent that
 * carries a voicemail URI and the ad permission. Any other outcome goes to returnToInbox, which
 * finishes with the inbox URI. Back presses and the up button share handleBack, which walks back
 * through the WebView's history before closing. The activity reports itself to VnoteManager with
 * code 22 while it is resumed.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.vtt.PrivacyUri;
import com.lanrerex.util.StringUtil;

public class SM_PrivacyWebForm extends Activity {

    /**
     * Set in onCreate, and handleBack treats null as having no page history to walk.
     */
    private WebView webView;
    private ToastHelper adPreference = null;
    /**
     * The simple class name of the caller, taken from the intent's "from_activity" extra. It
     * decides whether the ad opt-in is shown when the page closes.
     */
    private String fromActivity = "";
    /**
     * The starting page, which handleBack compares with the WebView's original URL to decide when
     * to close.
     */
    private String url;
    /**
     * The authority part of url, or empty when url is empty. It is package-visible, so other
     * classes in the package can read it.
     */
    String authority;

    // Stores the ad permission from the response (or the saved one) and returns it,
    // otherwise falls back to the inbox.
    final void handlePrivacyResponse(PrivacyUri response) {
        Intent intent = getIntent();
        if (response != null) {
            Logger.logDebug(6, "PrivacyResponse hash status :" + response.verified);
            // An unverified response never stores a permission.
            if (!response.verified) {
                returnToInbox();
                return;
            }
            String permission;
            boolean saved;
            // A salt from the response wins and is flagged as newly saved. Otherwise the stored
            // config value is used and the flag is false.
            if (!TextUtils.isEmpty(response.salt)) {
                permission = response.salt;
                saved = true;
            } else {
                permission = ConfigStore.getInstance().getString(14355, 0, "");
                saved = false;
            }
            if (!TextUtils.isEmpty(permission)) {
                // The result URI names the response's mailbox, and the caller receives the
                // permission and saved flag as extras.
                intent.setData(Uri.parse("voicemail://" + response.mailbox));
                intent.putExtra("ad_user_permission", permission);
                intent.putExtra("extra_privacy_info_saved", saved);
                VnoteUtils.saveAdPermission(permission);
                // With a permission stored, config entry 14339 is removed, ads are turned on and
                // the pending opt-in flag is cleared, before the activity finishes.
                ConfigStore.getInstance().remove(14339, 0);
                Logger.logDebug(6, "PrivacyResponse permission : FORCED to SHOW");
                VnoteManager.setDisplayAds(this, true);
                VnoteUtils.setPrivacyOptInPending(this, false);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                returnToInbox();
            }
        } else {
            Logger.logDebug(6, "PrivacyResponse is empty : default go to Inbox");
            returnToInbox();
        }
    }

    final boolean handleBack() {

        boolean handled = false;

        if (webView != null) {
            // Steps back one page in the WebView's history while there is one.
            if (webView.canGoBack()) {
                webView.goBack();
                handled = true;
            }
            else if (webView.getOriginalUrl() != null
                    && VnoteManager.getInstance() != null && webView.getOriginalUrl().equals(url)) {

                // The ad opt-in is offered only when the caller was the inbox.
                if (!StringUtil.isBlank(fromActivity) && fromActivity.equals(CM_VnoteInbox.class.getSimpleName())) {
                	VnoteUtils.showAdOptin(this, adPreference);
                }

                handled = true;
                finish();
            }
        }
        else {
            // Without a WebView, the activity falls back to the default back behavior.
            onBackPressed();
            handled = true;
        }
        return handled;
    }

    final void returnToInbox() {
        Intent i = getIntent();
        // Every path that does not return a permission ends here, finishing with RESULT_OK and the
        // inbox URI.
        i.setData(Uri.parse("voicemail://inbox"));
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VnoteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature is called before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.web_form);

        adPreference = VnoteManager.getPreferenceHelper();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TextView header = (TextView) findViewById(R.id.txtSettingsHeaderTitle);
            header.setVisibility(View.GONE);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.custom_action_bar);
            TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.customActionTitle);
            title.setText(R.string.preference_title_mobile_ad_preference);
            getActionBar().getCustomView().findViewById(R.id.custom_up_button).setOnClickListener(new PrivacyWebFormClickListener(this));

        } else {
            TextView header = (TextView) findViewById(R.id.txtSettingsHeaderTitle);
            header.setText(R.string.preference_title_mobile_ad_preference);
        }

        // Create the webView and sets the client
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // PrivacyWebViewClient gets this activity, so it can report page results back to it.
        webView.setWebViewClient(new PrivacyWebViewClient(this, (byte) 0));

        // The intent must carry extras with a "url" string. loadUrl starts before authority is
        // computed.
        url = getIntent().getExtras().getString("url");
        webView.loadUrl(url);
        
        authority = "";
        
        if (!TextUtils.isEmpty(url)) {
            authority = Uri.parse(url).getAuthority();
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        this.fromActivity = getIntent().getExtras().getString("from_activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adPreference = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // Returns handleBack's result directly without calling super, so a back press that
            // handleBack does not handle is reported as unhandled.
            return handleBack();
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button runs the same logic as back, but the item is always reported as
                // handled.
                handleBack();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VnoteManager.getInstance().setActivity(this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Code 22 registers this activity with VnoteManager while it is in the foreground. onPause
        // passes code 0.
        VnoteManager.getInstance().setActivity(this, 22);
    }
}
