/*
 * Shows the help page from VnoteManager.getHelpUrl in a WebView with JavaScript enabled. Back
 * walks the page history before leaving. Dialogs requested by id are built by the shared
 * VnoteDialogManager, and the screen registers with VnoteManager on resume and clears that on
 * pause.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SM_WebHelpForm extends Activity {
    private WebView webView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.webhelp_form);

        webView = (WebView) this.findViewById(R.id.webhelp);
        WebViewClient webViewClient = new WebHelpWebViewClient(this, (byte) 0);
        this.webView.setWebViewClient(webViewClient);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl(VnoteManager.getInstance().getHelpUrl());
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        VnoteDialogManager controller = VnoteDialogManager.getInstance();
        return controller.createDialog(this, id, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, Back steps back in the WebView. On the first page it finishes only when
        // getUrl equals the help URL. Any other case, such as a redirected help page or another
        // key, falls through to super.onKeyDown.
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                handled = true;
            } else {
                String currentUrl = webView.getUrl();
                VnoteManager vnoteManager = VnoteManager.getInstance();
                if (currentUrl != null && vnoteManager != null && currentUrl.equals(vnoteManager.getHelpUrl())) {
                    finish();
                    handled = true;
                }
            }
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause passes null with 0 to setActivity and resume passes this activity with 18, so the
        // registration is set only between resume and pause.
        VnoteManager.getInstance().setActivity(null, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VnoteManager.getInstance().setActivity(this, 18);
    }

}
