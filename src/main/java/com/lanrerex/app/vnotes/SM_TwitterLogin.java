/*
 * An activity that loads the Twitter authorization page from the intent's "auth_url" extra into a
 * JavaScript-enabled WebView. Saved passwords and form data are turned off and cleared first, and
 * page handling is left to TwitterLoginWebViewClient. The activity registers with VnoteManager
 * under code 23 while it is resumed.
 */
package com.lanrerex.app.vnotes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SM_TwitterLogin extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.twitter_login);

        webView = (WebView) findViewById(R.id.twitterlogin);
        WebSettings webSetting = webView.getSettings();

        webSetting.setJavaScriptEnabled(true);
        // Turning off saved passwords and form data keeps the login details typed on this page out
        // of the WebView's storage.
        webSetting.setSavePassword(false);
        webSetting.setSaveFormData(false);
        webView.setWebViewClient(new TwitterLoginWebViewClient(this));

        // The intent must carry extras with an "auth_url" string.
        authUrl = getIntent().getExtras().getString("auth_url");

        // Any stored form data is cleared before the page loads.
        webView.clearFormData();
        webView.loadUrl(authUrl);
    }

    @Override
	protected void onPause() {
        super.onPause();
        // Clears VnoteManager's current activity, the reverse of onResume.
        VnoteManager.getInstance().setActivity(null, 0);
    } 
    
    @Override
    protected void onResume() {
        super.onResume();
        VnoteManager.getInstance().setActivity(this, 23);
    }
    
    /**
     * webView and authUrl are both set in onCreate and never replaced.
     */
    private WebView webView;
    private String authUrl;
    
}
