/*
 * Tracks loading in the web help form's WebView: its progress indicator is on while a page loads
 * and off when it finishes or fails. Reaching the help URL clears the back/forward history. A load
 * error is logged and shows dialog 118 if the help form is still the current activity. Link
 * handling is left to the WebViewClient defaults.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrerex.integration.logging.Logger;

/**
 * WebHelpWebViewClient - class.
 *
 */
final class WebHelpWebViewClient extends WebViewClient {

  final SM_WebHelpForm form;

  private WebHelpWebViewClient(SM_WebHelpForm form) {
    super();
    this.form = form;
  }

  WebHelpWebViewClient(SM_WebHelpForm form, byte marker) {
    this(form);
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    // Clearing history here keeps back from leaving the help page for pages loaded before it.
    if (url.equals(VnoteManager.getInstance().getHelpUrl())) {
      view.clearHistory();
    }
    form.setProgressBarIndeterminateVisibility(false);
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    form.setProgressBarIndeterminateVisibility(true);
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    form.setProgressBarIndeterminateVisibility(false);
    Logger.logError(6, "onReceivedError " + errorCode, new Object[0]);

    Activity activity = VnoteManager.getInstance().getCurrentActivity();

    // An error that arrives after the user has left the help form shows no dialog.
    if ((activity != null) && (activity instanceof SM_WebHelpForm)) {
      activity.showDialog(118);
    }
  }
}
