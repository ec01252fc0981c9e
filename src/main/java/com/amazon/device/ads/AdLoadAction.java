/*
 * Starts one ad load: it sets the shared user agent on first use, initializes the ad context, then
 * builds a request and hands it to a loader.
 */
package com.amazon.device.ads;

final class AdLoadAction implements SisAction {
	
	final AdController request;
	final AdTargetingOptions options;
	
	AdLoadAction(AdController request, AdTargetingOptions options) {
		this.request = request;
		this.options = options;
	}

	@Override
	public void execute() {
		// Read the user agent string from a web view the first time it is needed
		if (DeviceInfo.getUserAgent() == null) {
			// The web view created here is kept on the controller as its web view.
			this.request.webView = AdIdRegistry.getInstance().createWebView(this.request.context);
			DeviceInfo.setUserAgent(this.request.webView.getSettings().getUserAgentString());
		}

		AdContext.getInstance().initialize();
		
		AdRequestBuilder rb = 
				new AdRequestBuilder(
						this.request.adLayout, 
						this.request, 
						this.options,
						this.request.context);
		this.request.adLoader = new AdLoader(rb);
		this.request.adLoader.load();
	}

}
