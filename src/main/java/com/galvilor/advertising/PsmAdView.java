package com.galvilor.advertising;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PsmAdView extends WebView implements IPsmAd {

	private final String EXPAND_STATE = "expanded";
	private final String HIDE_STATE = "hidden";
	private final String DEFAULT_STATE = "default";

	public final String INLINE_PLACEMENT_TYPE = "inline";
	public final String INTERSTITIAL_PLACEMENT_TYPE = "interstitial";

	private String _adSpaceID = "";
	private String _adSpaceFormat = "";
	private String _adUnitSize = "";
	private Hashtable<String, String> _customParameters = new Hashtable<String, String>();

	private String[] _adKeywords = new String[0];
	private String[] _adNegativeKeywords = new String[0];
	private String _placementType = INLINE_PLACEMENT_TYPE;

	IPsmNotificiation _notification = null;
	private Activity _parent;
	private final static String PSMProtocol = "psm://";

	private String _sendNativeComplete = "";
	
	boolean _isLoadError = false;

	String _lastContent = "";

	private Dialog _expandDialog = null;
	private ViewGroup _origParent;
	private int _origIndex;
	private int _origID;
	private FrameLayout _placeHolder;
	
	private WebViewClient _webviewClient;

	WebView _expandWebView = null;

	boolean _didInjectMRAID = false;

	private int refreshInterval = 0;
	private long lastRefresh = 0;

	protected final static int PLACEHOLDER_ID = 100;
	protected final static int BACKGROUND_ID = 101;

	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

	private int _statusBarHeight;

	View.OnClickListener closeHandler = new AdCloseClickListener(this);

	public PsmAdView(Context context, AttributeSet attr, int i) {
		super(context, attr, i);
		init();
	}

	public PsmAdView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public PsmAdView(Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor for PsmAdView
	 *
	 * @param context
	 *            , the context
	 */
	public PsmAdView(Context context, IPsmNotificiation notification) {
		super(context);
		_notification = notification;
		init();
	}

	/**
	 * Close the expanded dialog
	 */
	private void closeDialog() {
		if (_expandDialog != null) {
			_expandDialog.cancel();
			_expandDialog = null;

			if (_placeHolder != null) {
				ViewGroup.LayoutParams lp = _placeHolder.getLayoutParams();

				// Remove self from correct parent (the dialog)
				((ViewGroup) this.getParent()).removeView(this);

				// Remove placeholder
				_origParent.removeView(_placeHolder);

				// Set restoration stuff
				this.setId(_origID);

				// Re-add self at correct position
				_origParent.addView(this, _origIndex, lp);
				_placeHolder = null;

				// Redraw
				_origParent.invalidate();
			} else {
				// Remove the expanded WebView from its parent (the dialog) and release it
				if (_expandWebView != null) {
					((ViewGroup) _expandWebView.getParent()).removeView(_expandWebView);
					_expandWebView.destroy();
					_expandWebView = null;
				}

				// Redraw
				_origParent.invalidate();
			}
		}
	}

	/**
	 * convert InputStream content to String
	 *
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(java.io.InputStream is) {
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Converts the provided URL to a proxied version of the url
	 *
	 * @param url
	 * @return proxied URL
	 */
	final String convertToProxyUrl(String url) {
		String proxyDomain = P.get("PROXY_URL");
		String nonProxyDomain = P.get("NON_PROXY_DOMAIN");

		if (url.toLowerCase().startsWith("http://" + nonProxyDomain) || url.toLowerCase().startsWith("https://" + nonProxyDomain)) {
			// URL is already on the nonproxied domain, do not edit
		} else if (url.toLowerCase().startsWith("http://")) {
			// Call proxy domain
			url = "http://" + proxyDomain + url.substring(7);
		} else if (url.toLowerCase().startsWith("https://")) {
			// Call proxy domain using HTTPs
			url = "https://" + proxyDomain + url.substring(8);
		}

		return url;
	}

	/**
	 * parse url using NamevaluePair and create paramList
	 *
	 * @param url
	 * @return List
	 */
	private List createParamList(String url) {
		List paramList = null;
		try {
			String newUrl = url.replace("%20", "+");
			paramList = URLEncodedUtils.parse(new URI(newUrl), "UTF-8");
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			paramList = new ArrayList();
		}
		return paramList;
	}

	private String getDefaultAdFilenameBySize() {
		String file = "psight_120x20.jpg";
		// determine correct default image size based on view size
		if (getWidth() >= 300 && getHeight() >= 50)
			file = "psight_300x50.jpg";
		else if (getWidth() >= 216 && getHeight() >= 36)
			file = "psight_216x36.jpg";
		else if (getWidth() >= 168 && getHeight() >= 28)
			file = "psight_168x28.jpg";
		return file;
	}

	/**
	 * get specific parameter value
	 *
	 * @param paramList
	 * @param queryName
	 * @return
	 */
	private String getParam(List paramList, String queryName) {
		for (Iterator iterator = paramList.iterator(); iterator.hasNext();) {
			NameValuePair aParam = (NameValuePair) iterator.next();

			if (aParam.getName().equals(queryName)) {
				return aParam.getValue();
			}
		}
		return "";
	}

	private String getVisibilityString(int visibility) {
		String visible = "true";
		if (visibility != View.VISIBLE)
			visible = "false";
		return visible;
	}

	/**
	 * Initialize the PsmAdView
	 */
	private void init() {

		if (!this.isInEditMode()) {

			// determine status bar height
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) getParentActivity().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);

			switch (dm.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				_statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				_statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
				break;
			case DisplayMetrics.DENSITY_LOW:
				_statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
				break;
			default:
				_statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
				break;
			}

			refreshInterval = PsmAdManager.getInstance().getRefreshInterval();

			setWebChromeClient(new WebChromeClient());
			this.getSettings().setSupportZoom(false);
			this.getSettings().setJavaScriptEnabled(true);
			this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			_webviewClient = new PsmWebViewClient(PsmAdView.this);
			this.setWebViewClient(_webviewClient);

			loadDefaultContent();
		}
	}

	final void loadDefaultContent() {
		String defaultHTML = "<a href=http://ads.example>"
				+ "<div align=\"center\"><img src=" + "images/"
				+ getDefaultAdFilenameBySize()
				+ " alt=\"\" /></div>" + "</a>";

		String baseURL = "file:///android_asset/";
		loadDataWithBaseURL(baseURL, defaultHTML, "text/html", "utf-8", "");
	}

	/**
	 * load text file from asset
	 *
	 * @param filename
	 * @return
	 */
	private String loadTextFile(String filename) {
		InputStream fis = getContext().getClassLoader().getResourceAsStream(filename);
		return (fis != null ? convertStreamToString(fis) : "");
	}

	private String readRawTextFile(int id) {
		InputStream inputStream = getResources().openRawResource(id);

		InputStreamReader in = new InputStreamReader(inputStream);
		BufferedReader buf = new BufferedReader(in);
		String line;
		StringBuilder text = new StringBuilder();
		try {
			while ((line = buf.readLine()) != null)
				text.append(line).append('\n');
		} catch (IOException e) {
			return null;
		}
		return text.toString();
	}

	private int parseDimension(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	final void setState(WebView wv, String state) {
		String url = "javascript:mraid.setState('" + state + "');";
		wv.loadUrl(url);
	}

	/**
	 * show the ad expanded in a dialog
	 */
	public void expandDialog(String url, String width, String height, String useCustomClose) {

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.y = _statusBarHeight;

		if (width.equals("") == false)
			layoutParams.width = parseDimension(width, layoutParams.width);

		if (height.equals("") == false)
			layoutParams.height = parseDimension(height, layoutParams.height);

		_origParent = (ViewGroup) getParent();

		View expandingView = this;

		if (url.equals("") == false) {
			// Load url into an independent WebView
			WebView webView = new WebView(getContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(_webviewClient);

			injectMRAID(webView);

			_expandWebView = webView;

			webView.loadUrl(url);

			expandingView = webView;
		} else {

			_origIndex = _origParent.indexOfChild(this);

			// Add placeholder to avoid re-arranging
			_placeHolder = new FrameLayout(getContext());
			_placeHolder.setId(PLACEHOLDER_ID);

			ViewGroup.LayoutParams origLp = getLayoutParams();

			// Set placeholder id to ourself and add at correct position in old
			// parent
			_origID = this.getId();
			_placeHolder.setId(_origID);
			_origParent.addView(_placeHolder, _origIndex, origLp);

			_origParent.removeView(this);

			expandingView = this;
		}

		expandingView.setBackgroundColor(Color.TRANSPARENT);
		_expandDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		_expandDialog.getWindow().setAttributes(layoutParams);

		expandingView.setLayoutParams(layoutParams);

		Button closeButton = P.getCloseButton(useCustomClose, _expandDialog.getContext());
		closeButton.setOnClickListener(closeHandler);

		// Make a new layout that has the WebView and the Button superimposed on
		// top of each other
		RelativeLayout dialogLayout = new RelativeLayout(_expandDialog.getContext());
		dialogLayout.addView(expandingView, layoutParams);

		// Align the Button to the right edge of the layout
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		dialogLayout.addView(closeButton, buttonParams);

		// Set the content of the dialog to the layout containing the button and
		// WebView
		_expandDialog.setContentView(dialogLayout);
		_expandDialog.show();

	}

	/*
	 * Ad Features
	 * =========================================================================
	 */
	@Override
	public String getAdSpaceFormat() {
		return _adSpaceFormat;
	}

	@Override
	public String getAdSpaceId() {
		return _adSpaceID;
	}

	@Override
	public String getAdUnitSize() {
		return _adUnitSize;
	}

	@Override
	public Hashtable getCustomParameters() {
		return _customParameters;
	}

	@Override
	public String[] getKeywords() {
		return _adKeywords;
	}

	/**
	 * get log param list
	 *
	 * @param paramList
	 * @param queryName
	 * @return
	 */
	public String getLogParams(List paramList, String queryName) {
		String strValue = "";
		for (int i = 0; i < paramList.size(); i++) {
			strValue = ((NameValuePair) paramList.get(i)).getName().contains(queryName) ? ((NameValuePair) paramList.get(i)).getValue() : strValue;
		}
		return strValue;
	}

	/**
	 * create javascript from string
	 *
	 * @return string
	 */
	public String getMRAIDCode() {
		String data = "";
		data += PsmAdView.this.loadTextFile("pinsightmedia/psm_mraid_bridge.js");
		data += PsmAdView.this.loadTextFile("pinsightmedia/mraid.js");
		Log.d("TEST", "*****data length: " + data.length());
		data += "psm_mraid_bridge.setLogLevel('" + PsmAdManager.getInstance().getLogLevel() + "');";
		data += "psm_mraid_bridge.setPlatform('android');";
		data += "mraid.setViewable(" + getVisibilityString(getVisibility()) + ");";
		data += "mraid.setPlacementType('" + _placementType + "');";

		// Set expand properties based on screen info
		Display display = getParentActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight() - _statusBarHeight;
		data += "mraid.setExpandProperties({width:" + Integer.toString(screenWidth) + ", height:" + Integer.toString(screenHeight) + "," + "});";

		return data;
	}

	public String getMRAIDScript() {
		return ("<script>" + getMRAIDCode() + "</script>");
	}

	@Override
	public String[] getNegativeKeywords() {
		return _adNegativeKeywords;
	}

	@Override
	public IPsmNotificiation getNotification() {
		return _notification;
	}

	public Activity getParentActivity() {
		if (_parent != null)
			return _parent;
		else if (this.isInEditMode() == false)
			_parent = (Activity) getRootView().getContext();
		return _parent;
	}

	public String getPlacementType() {
		return _placementType;
	}

	@Override
	public int getRefreshInterval() {
		return refreshInterval;
	}

	@Override
	public String getURL() {
		return PsmAdManager.getInstance().buildURL(this);
	}

	/**
	 * inject mraid code to webview
	 *
	 * @param wv
	 */
	public void injectMRAID(WebView wv) {
		String url = "javascript:" + getMRAIDCode();
		wv.loadUrl(url);
	}

	public String injectMraidIntoHtml(String html) {
		if (html.contains("<script src='mraid.js'></script>")) {
			_didInjectMRAID = true;
			html = html.replace("<script src='mraid.js'></script>", getMRAIDScript());
		} else {
			_didInjectMRAID =  false;
		}

		return html;
	}

	/**
	 * register with the ad manager
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (this.isInEditMode() == false)
			PsmAdManager.getInstance().register(this, this.getParentActivity().getApplicationContext());
	}

	/**
	 * on console message
	 */
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d("ShowMote", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
		return true;
	}

	/**
	 * unregister from the ad manager
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		PsmAdManager.getInstance().unregister(this);
	}

	/**
	 * on AD Error
	 */
	protected void onError(String error)
	{
		this.getParentActivity().runOnUiThread(new ErrorNotifyRunnable(this, error));
	}

	/**
	 * Javascript call backs
	 */
	protected void onLoadDataComplete()
	{		
		if (_isLoadError) {
			if (_notification != null)
				_notification.onError(this, "Error on load data.");		
		} else {
			if (_notification != null)
				_notification.onImpression(this);
	
			if (_sendNativeComplete.equals("") == false) {
				String urlCall = "javascript:psm_mraid_bridge.nativeCallComplete(" + _sendNativeComplete + ");";
	
				this.loadUrl(urlCall);
	
				_sendNativeComplete = "";
			}
		}
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		_isLoadError = true;
	}

	/**
	 * react to visibility change
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		if (_didInjectMRAID) {
			String url = "javascript:mraid.setViewable(" + getVisibilityString(visibility) + ");";
			this.loadUrl(url);
		}
	}

	/**
	 * process close command
	 * @param paramList - parameter list
	 */
	public void processCloseCommand(List paramList)
	{
		closeDialog();
		PsmAdManager.getInstance().setIsExpanded(false);
		setState(this, DEFAULT_STATE);
	}

	/**
	 * process command
	 *
	 * @param wv
	 *            , a webview
	 * @param command
	 * @param paramList
	 * @return
	 */
	public Boolean processCommand(WebView wv, String command, List paramList)
	{
		if (command.equalsIgnoreCase("TEST")) {
			String placeholder = "<body style='background-color: transparent; margin:0px;'>Place Ad Here!</body>";
			setAdContent(placeholder);
		} else if (command.equalsIgnoreCase("EXPAND")) {
			PsmAdManager.getInstance().setIsExpanded(true);
			processExpandCommand(paramList);
		} else if (command.equalsIgnoreCase("HIDE")) {
			refreshAd();
			setState(this, HIDE_STATE);
		} else if (command.equalsIgnoreCase("CLOSE")) {
			processCloseCommand(paramList);
		} else if (command.equalsIgnoreCase("LOG"))
			processLogCommand(paramList);
		else
			return false;

		sendNativeCallComplete(wv, command);

		return true;
	}

	/**
	 * process expand command
	 * @param paramList - parameter list
	 */
	public void processExpandCommand(List paramList)
	{
		String expandUrl = getParam(paramList, "url");
		String width = getParam(paramList, "width");
		String height = getParam(paramList, "height");
		String customClose = (getParam(paramList, "useCustom"));

		expandDialog(expandUrl, width, height, customClose);
		setState(this, EXPAND_STATE);
	}

	/**
	 * process log message
	 * @param paramList - parameter list
	 */
	public void processLogCommand(List paramList)
	{
		String method = getLogParams(paramList, "method");
		String message = getLogParams(paramList, "error");

		if (method != null || message != null)
			PsmAdManager.getInstance().sendLogMessage("DEBUG", "MRAID Log Event - Method: " + method + " Message: " + message);
	}

	/**
	 * process URL
	 *
	 * @param wv
	 *            , a webview
	 * @param url
	 * @return Boolean
	 */
	public Boolean processURL(WebView wv, String url)
	{
		boolean match = false;

		if (url.contains(PSMProtocol)) {
			Uri parsedUri = Uri.parse(url);

			// get command: everything between the protocol and the query
			int queryIndex = url.indexOf("?");
			int commandEnd = queryIndex == -1 ? url.length() : queryIndex;
			String command = parsedUri.toString().substring(PSMProtocol.length(), commandEnd);

			List paramList = createParamList(url);

			processCommand(wv, command, paramList);
			match = true;
		}
		return match;
	}

	@Override
	public void putCustomParameter(String key, String value) {
		if (key == null || value == null) {
			PsmAdManager.getInstance().sendLogMessage("DEBUG", "UnsupportedOperationException: Invalid Custom Parameter.");
			throw new UnsupportedOperationException();
		}
		if (!_customParameters.containsKey(key))
			_customParameters.put(key, value);
	}

	public void refreshAd() {
		PsmAdManager.getInstance().refreshAd(this);
	}

	/**
	 * send native call complete to webview
	 * @param wv
	 * @param method
	 */
	public void sendNativeCallComplete(WebView wv, String method)
	{
		post(new NativeCallCompleteRunnable(this, wv, method));
	}

	@Override
	public void setAdContent(String content)
	{
		_isLoadError = false;
		this.getParentActivity().runOnUiThread(new LoadContentRunnable(this, content));
	}

	@Override
	public void setAdSpaceFormat(String format) {
		if (format == null) {
			PsmAdManager.getInstance().sendLogMessage("DEBUG", "UnsupportedOperationException: Invalid adSpaceFormat.");
			throw new UnsupportedOperationException();
		}

		if (format.equals("WML")) {
			PsmAdManager.getInstance().sendLogMessage("DEBUG", "UnsupportedOperationException: Invalid adSpaceFormat.");
			throw new UnsupportedOperationException();
		}
		else if (format.equals("XHTML") || format.equals(PsmAdFormat.XML))
				_adSpaceFormat = format;
	}

	@Override
	public void setAdSpaceId(String adSpaceId) {
		if (adSpaceId == null) {
			PsmAdManager.getInstance().sendLogMessage("DEBUG", "UnsupportedOperationException: Invalid adSpaceID.");
			throw new UnsupportedOperationException();
		}

		_adSpaceID = adSpaceId;
	}

	@Override
	public void setAdUnitSize(String size) {
		if (size == null) {
			PsmAdManager.getInstance().sendLogMessage("DEBUG", "UnsupportedOperationException: Invalid adUnitSize.");
			throw new UnsupportedOperationException();
		}
		else if (size.equals("MMA_6_1") || size.equals("MMA_4_1") ||
					size.equals("EXTENDED_MMA_6_1") || size.equals("SQUARE_1_1")) {
			_adUnitSize = size;
		}
	}

	@Override
	public void setKeywords(String[] keywords)
	{
		if (keywords == null) {
			PsmAdManager.getInstance().sendLogMessage("DEBUG", "UnsupportedOperationException: Invalid Keywords.");
			throw new UnsupportedOperationException();
		}

		_adKeywords = keywords;
	}

	@Override
	public void setNegativeKeywords(String[] keywords)
	{
		if (keywords == null) {
			PsmAdManager.getInstance().sendLogMessage("DEBUG", "UnsupportedOperationException: Invalid Negative Keywords.");
			throw new UnsupportedOperationException();
		}

		_adNegativeKeywords = keywords;
	}

	@Override
	public void setNotification(IPsmNotificiation notification)
	{
		_notification = notification;
	}

	public void setPlacementType(String choice)
	{
		if (choice.compareTo(INLINE_PLACEMENT_TYPE) == 0 || choice.compareTo(INTERSTITIAL_PLACEMENT_TYPE) == 0)
			_placementType = choice;
	}

	@Override
	public void setRefreshInterval(int interval) {
		refreshInterval = interval;
	}

	@Override
	public boolean shouldRefresh() {
		boolean doRefresh = false;

		PowerManager pMgr = (PowerManager) _parent.getSystemService(Activity.POWER_SERVICE);
		KeyguardManager kgMgr = (KeyguardManager) _parent.getSystemService(Activity.KEYGUARD_SERVICE);

		boolean isScreenOn = pMgr.isScreenOn();
		boolean isLocked = kgMgr.inKeyguardRestrictedInputMode();

		// make sure ad is visible
		if (this.isShown() && isScreenOn && !isLocked) {
			// check refresh interval
			if (refreshInterval == 0) {
				PsmAdManager.getInstance().sendLogMessage("DEBUG", "refresh aborted: refresh interval==0");
			} else
				// check last refresh time
				if (System.currentTimeMillis() - lastRefresh > (refreshInterval - 1) * 1000) {
					lastRefresh = System.currentTimeMillis();
					doRefresh = true;
				}
		} else {
			PsmAdManager.getInstance().sendLogMessage("DEBUG", "refresh aborted: ad not visible");
		}

		return doRefresh;
	}
}
