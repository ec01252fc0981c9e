/*
 * Drives the privacy form's WebView. Page start and finish turn the form's progress indicator on
 * and off. A load error turns it off and shows dialog 118 if the form is still current. Every
 * non-empty URL the page navigates to is consumed here and never loaded by the WebView. URLs with
 * voicemail settings or inbox prefixes, or whose authority or host matches the form's authority
 * field, are parsed into a PrivacyUri for the form. All others are opened through an ACTION_VIEW
 * intent.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrerex.integration.logging.Logger;
import com.lanrerex.vtt.PrivacyUri;

/**
 * PrivacyWebViewClient - class to listen PrivacyWebForm event
 *
 */
final class PrivacyWebViewClient extends WebViewClient {

  final SM_PrivacyWebForm form;

  private PrivacyWebViewClient(SM_PrivacyWebForm form) {
    super();
    this.form = form;
  }

  PrivacyWebViewClient(SM_PrivacyWebForm form, byte marker) {
    this(form);
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    // Reaching the help URL clears the back/forward list so back cannot return to earlier pages.
    if (url.equals(VnoteManager.getInstance().getHelpUrl())) {
      view.clearHistory();
    }
    form.setProgressBarIndeterminateVisibility(false);
    Logger.logDebug(6, "User Agent : " + view.getSettings().getUserAgentString());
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
    Logger.logWarning(6, "onReceivedError from SM_PrivacyWebForm " + errorCode);

    Activity activity = VnoteManager.getInstance().getCurrentActivity();

    // Only shown while the privacy form is the current activity.
    if ((activity != null) && (activity instanceof SM_PrivacyWebForm)) {
      activity.showDialog(118);
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Starts as true, so every non-empty URL is reported as handled, whether the form took it or
    // another app opened it.
    boolean stat = true;

    if (!TextUtils.isEmpty(url)) {
      Logger.logDebug(6, "Privacy Response from Weview :" + url);

      if (url.startsWith("voicemail://settings")
              || url.startsWith("voicemail://inbox")
              || isFormAuthority(url)) {
        PrivacyUri uri = PrivacyUri.parse(url);
        form.handlePrivacyResponse(uri);
      } else {
        Intent externalWebLink = new Intent("android.intent.action.VIEW", Uri.parse(url));
        form.startActivity(externalWebLink);
      }

    } else {
      // Only a null or empty URL gets the default handling.
      stat = super.shouldOverrideUrlLoading(view, url);
    }

    return stat;
  }

  /**
   * Returns false when the form has no authority set; otherwise it matches the URL's authority or
   * host, ignoring case.
   */
  private boolean isFormAuthority(String url) {
    Uri parsed = Uri.parse(url);
    String expected = form.authority;
    return (expected != null)
            && (expected.equalsIgnoreCase(parsed.getAuthority())
                || expected.equalsIgnoreCase(parsed.getHost()));
  }
}
