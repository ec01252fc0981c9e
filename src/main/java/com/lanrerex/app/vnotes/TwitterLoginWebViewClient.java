package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrerex.integration.logging.Logger;

/**
 * TwitterLoginWebViewClient - class.
 *
 */
final class TwitterLoginWebViewClient extends WebViewClient {

  final SM_TwitterLogin login;

  TwitterLoginWebViewClient(SM_TwitterLogin login) {
    super();
    this.login = login;
  }

  TwitterLoginWebViewClient(SM_TwitterLogin login, byte marker) {
    this(login);
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    login.setProgressBarIndeterminateVisibility(false);

    // Any other URL is an ordinary page and leaves the screen open.
    if ((TextUtils.isEmpty(url))
            || (!url.startsWith("voicemail://tweet"))) {
      return;
    }

    // Only the first two query parameters are read, in either order. A query
    // oauth_verifier=V&oauth_token=T gives token T and verifier V. A value found in neither slot
    // stays empty.
    String[] urlParts = url.split("\\?");
    String tokenAndVerifier = (urlParts.length > 1) ? urlParts[1] : "";
    String[] strArrayTV = tokenAndVerifier.split("&");
    int count = ((strArrayTV == null) ? 0 : strArrayTV.length);
    boolean denied = false;
    String token = "";
    String verifier = "";
    // The whole URL is searched for denied, and a match overrides any token found.
    denied = url.contains("denied");

    if (count > 0) {

      if (strArrayTV[0].startsWith("oauth_token")) {
        token = strArrayTV[0].split("=")[1];
      }

      if (strArrayTV[0].startsWith("oauth_verifier")) {
        verifier = strArrayTV[0].split("=")[1];
      }
    }

    if (count > 1) {

      if (strArrayTV[1].startsWith("oauth_token")) {
        token = strArrayTV[1].split("=")[1];
      }

      if (strArrayTV[1].startsWith("oauth_verifier")) {
        verifier = strArrayTV[1].split("=")[1];
      }
    }

    Intent i = login.getIntent();

    if (denied) {
      // A denial returns with the bare tweet URI as data and no token extras.
      i.setData(Uri.parse("voicemail://tweet"));
      login.setResult(Activity.RESULT_CANCELED, i);
    } else {
      i.putExtra("oauth_token", token);
      i.putExtra("oauth_verifier", verifier);
      login.setResult(Activity.RESULT_OK, i);
    }
    login.finish();
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    login.setProgressBarIndeterminateVisibility(true);
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    login.setProgressBarIndeterminateVisibility(false);
    // Errors only stop the progress indicator; the screen stays open.
    Logger.logError(6, " errorCode " + errorCode, new Object[0]);
  }
}
