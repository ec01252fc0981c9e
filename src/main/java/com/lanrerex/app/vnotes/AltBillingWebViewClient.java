/*
 * Drives the WebView of the alternative billing form. Page start and finish turn the form's
 * indeterminate progress indicator on and off. A load error turns it off and shows dialog 118 if
 * the form is still the current activity. Each link the page follows either goes to the form's
 * payment URI handler or is opened by another app through an ACTION_VIEW intent. Links go to the
 * handler when they start with one of three v2tpayment prefixes, or when their host or authority
 * matches the form's host field.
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
import com.lanrerex.vtt.AltPaymentUri;

/**
 * AltBillingWebViewClient - class.
 *
 */
final class AltBillingWebViewClient extends WebViewClient {

  /**
   * Form that owns the WebView; every callback uses its progress indicator, and link handling also
   * uses its startActivity and host field.
   */
  final SM_VttAltBillingWebForm form;

  private AltBillingWebViewClient(SM_VttAltBillingWebForm form) {
    super();
    this.form = form;
  }

  AltBillingWebViewClient(SM_VttAltBillingWebForm form, byte marker) {
    this(form);
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    // When the help URL finishes loading, the back/forward list is cleared, so going back cannot
    // return to pages loaded before it.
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
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    form.setProgressBarIndeterminateVisibility(false);
    Logger.logWarning(6, "onReceivedError from SM_VttAltBillingWebForm " + errorCode);

    Activity activity = VnoteManager.getInstance().getCurrentActivity();

    // The dialog appears only while this form is the current activity, so an error that arrives
    // after the user has left shows nothing.
    if ((activity != null) && (activity instanceof SM_VttAltBillingWebForm)) {
      activity.showDialog(118);
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {

    // A null or empty URL skips both branches and goes straight to the default handling.
    if (!TextUtils.isEmpty(url)) {
      Logger.logDebug(6, "SM_VttAltBillingWebForm from Weview :" + url);

      if (url.startsWith("v2tpayment://inbox")
              || url.startsWith("v2tpayment://playback")
              || url.startsWith("v2tpayment://settings")
              || isFormHost(url)) {
        // After the form handles a matching link, control still falls through to the default
        // handling below, and its result is returned.
        AltPaymentUri uri = AltPaymentUri.parse(url);
        SM_VttAltBillingWebForm.handleAltPaymentUri(form, uri);
      } else {
        // Any other link is opened outside the WebView, and returning true keeps the WebView from
        // loading it itself.
        Intent externalWebLink = new Intent("android.intent.action.VIEW", Uri.parse(url));
        form.startActivity(externalWebLink);
        return true;
      }
    }
    boolean stat = super.shouldOverrideUrlLoading(view, url);
    return stat;
  }

  /**
   * Returns false when the form has no host set. Otherwise it compares the form's host with both
   * the URL's host and its authority, ignoring case, so a host value that includes a port also
   * matches.
   */
  private boolean isFormHost(String url) {
    Uri parsed = Uri.parse(url);
    String expected = form.host;
    return (expected != null)
            && (expected.equalsIgnoreCase(parsed.getHost())
                || expected.equalsIgnoreCase(parsed.getAuthority()));
  }
}
