package com.lanrerex.app.vnotes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrerex.vtt.AltPaymentUri;
import com.lanrerex.integration.app.CM_Form;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.StringUtil;

public class SM_VttAltBillingWebForm extends CM_Form {
	private WebView webView;
	/**
	 * Start page read from the "url" extra in onCreate; handleBackPress closes the form only when
	 * the WebView's original URL equals this value.
	 */
	private String url;
	/**
	 * Authority part of the start url, meaning host plus any port or user info. It is "" when url
	 * is empty and is set once in onCreate.
	 */
	String host;

	// Hands the payment page result back to the caller and closes the form.
	static void handleAltPaymentUri(SM_VttAltBillingWebForm form, AltPaymentUri result) {
		// Stays true only when the subscription's status is not 1; the caller reads it from the
		// "show_dialog" extra.
		boolean showDialog = true;

		// A status of -100 is turned into 0 and so reaches the success branch below; -100 is also
		// the vtt_status that finishWithSettings reports.
		if (result.status == -100) {
			result.status = 0;
		}
		// A result counts only when it has a non-blank transactionId; without one the form cancels
		// back through finishWithSettings.
		if (result != null && !StringUtil.isBlank(result.transactionId)) {
			int status = result.status;
			// Only statuses 0 and 1, after the -100 mapping, return RESULT_OK. For example, status
			// 2 logs and cancels with the settings URI.
			if (status != 0 && status != 1) {
				form.finishWithSettings();
				Logger.logInfo(6, "no operation with vttAltpayment flow : ");
			} else {
				// A statusCode other than 1 sends the force-status subscription request and sets
				// the cached subscription to state 1 before the result goes back. When it is
				// already 1, nothing is sent.
				if (SubscriptionManager.getSubscription().statusCode != 1) {
					VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTFORCENEVERVTTSTATUS", 0, new Bundle());
					VnoteManager.getCachedVttSubscription().setState(1);
				} else {
					showDialog = false;
				}
				Intent intent = form.getIntent();
				intent.setData(Uri.parse("v2tpayment://" + result.transactionId));
				intent.putExtra("show_dialog", showDialog);
				form.setResult(RESULT_OK, intent);
				form.finish();
			}
		} else {
			form.finishWithSettings();
		}
	}

	/**
	 * Returns whether Back was consumed. If the WebView can go back it steps back and returns
	 * true. On the first page it finishes when the original URL equals the start url and a
	 * VnoteManager instance exists; on any other page it returns false. Without a WebView it calls
	 * onBackPressed and returns true.
	 */
	private boolean handleBackPress() {
		boolean handled = true;

		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// getOriginalUrl is the URL before redirects, so a start url that redirects still
				// matches on its first page.
				String currentUrl = webView.getOriginalUrl();
				VnoteManager vnoteManager = VnoteManager.getInstance();
				if (currentUrl != null && vnoteManager != null
						&& currentUrl.equals(url)) {
					this.finish();
				} else {
					handled = false;
				}
			}
		} else {
			this.onBackPressed();
		}
		return handled;
	}

	final void finishWithSettings() {
		final Intent intent  = getIntent();
		final Uri    dataUri = Uri.parse("v2tpayment://settings");

		intent.setData(dataUri);
		intent.putExtra("vtt_status", -100);

		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		VnoteUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws if content was
		// already added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_form);

		((TextView)findViewById(R.id.txtSettingsHeaderTitle)).setVisibility(View.GONE);

		this.webView = (WebView) findViewById(R.id.webView);
		// Remove WebView padding.
		webView.setPadding(0, 0, 0, 0);

		// Scale content relative to a 720 pixel wide page.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		// Example: a 1080 pixel wide display gives factor 1.5 and initial scale 150 percent. A 480
		// pixel display gives 0.666…, which intValue truncates to 66.
		int screenWidth = display.getWidth();
		int targetWidth = 720;
		Double factor = new Double(screenWidth).doubleValue()
				/ new Double(targetWidth).doubleValue();

		int scale = Double.valueOf(new Double(factor.doubleValue() * 100))
				.intValue();

		webView.setInitialScale(scale);

		this.webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AltBillingWebViewClient(this, (byte) 0));
		Bundle extras = this.getIntent().getExtras();
		// The starting intent must carry extras with "url": getExtras() is null for an intent
		// without extras. The url is loaded before the empty check below.
		url = extras.getString("url");
		this.webView.loadUrl(url);

		if (TextUtils.isEmpty(url)) {
			host = "";
		} else {
			host = Uri.parse(url).getAuthority();
		}

		this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		Logger.logDebug(6, "Web URL : " + url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// Back is decided by handleBackPress, and its false result is returned as is; every other
		// key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = handleBackPress();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is acted on. True is returned for every item, so none reaches the
		// superclass.
		switch(item.getItemId()) {
		case android.R.id.home:
			// The result of handleBackPress is ignored here. On a page other than the start url
			// with no history, the home item changes nothing.
			handleBackPress();
			break;
		}
		return true;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Pause passes this form with 0 and resume passes it with 24 to VnoteManager.setActivity.
        // Unlike the help and theme screens, the pause call passes the form rather than null.
        VnoteManager.getInstance().setActivity(this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VnoteManager.getInstance().setActivity(this, 24);
    }
}
