package com.cysario.adlib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lanrerex.app.vnotes.R;

/**
 * The library's click-through browser screen: opens the address of its "url" extra in its web view,
 * with back, forward, reload and stop actions that show on a touch, and a progress bar for the
 * first page.
 */
public class AdActivity extends Activity {
	final Handler mHandler = new Handler();
	final Runnable mShowNavActionsRunnable = new NavActionsRunnable(this);
	final Runnable mHideNavActionsRunnable = new NavHideRunnable(this);
	WebView webview;
	View navactions;
	ImageButton navaction_back;
	ImageButton navaction_forward;
	View navaction_refresh;
	View navaction_stop;
	Drawable drawableBack;
	Drawable drawableBackDis;
	Drawable drawableFwrd;
	Drawable drawableFwrdDis;
	View progress;
	ProgressBar load_progress;
	String mUrl;
	/** True until the first page has finished: only its progress shows on load_progress. */
	boolean initialUrlRequest = true;
	/** Page loads started and not yet finished; progress shows while there are any. */
	int nUpdateDepth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_activity);
		mUrl = getIntent().getStringExtra("url");
		navactions = findViewById(R.id.navactions);
		navaction_back = (ImageButton) findViewById(R.id.navaction_back);
		navaction_forward = (ImageButton) findViewById(R.id.navaction_forward);
		navaction_refresh = findViewById(R.id.navaction_refresh);
		navaction_stop = findViewById(R.id.navaction_stop);
		progress = findViewById(R.id.progress);
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		drawableBack = getResources().getDrawable(R.drawable.ad_nav_back);
		drawableBackDis = getResources().getDrawable(R.drawable.ad_nav_back_disabled);
		drawableFwrd = getResources().getDrawable(R.drawable.ad_nav_forward);
		drawableFwrdDis = getResources().getDrawable(R.drawable.ad_nav_forward_disabled);
		navaction_back.setOnClickListener(new BackClickListener(this));
		navaction_forward.setOnClickListener(new ForwardButtonListener(this));
		navaction_refresh.setOnClickListener(new ReloadButtonListener(this));
		navaction_stop.setOnClickListener(new StopButtonListener(this));
		webview = new ActivityWebView(this, this);
		webview.setVisibility(View.INVISIBLE);
		((ViewGroup) navactions.getParent()).addView(webview, 0);
		mHandler.post(new WebViewSetupTask(this));
	}

	/** Shows the web view once its page is requested; the nav actions hide 3000 ms later. */
	void showWebView() {
		webview.setVisibility(View.VISIBLE);
		mHandler.postDelayed(mHideNavActionsRunnable, 3000);
	}

	/** Counts a page load started (true) or finished (false); progress shows while one is open. */
	void showUpdateProgress(boolean show) {
		if (show)
			nUpdateDepth++;
		else if (nUpdateDepth > 0)
			nUpdateDepth--;
		progress.setVisibility(nUpdateDepth > 0 ? View.VISIBLE : View.GONE);
	}

	/** Stops a detached ad web view's script and media. */
	static void onPauseWebview(WebView webView) {
		webView.onPause();
	}
}
