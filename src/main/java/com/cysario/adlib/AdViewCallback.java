package com.cysario.adlib;

/**
 * Callback side of a web proxy: lets posted tasks reach the proxy that owns the web view.
 */
class AdViewCallback {
	final ProxyPsmAdServer owner;

	AdViewCallback(ProxyPsmAdServer owner) { this.owner = owner; }
}
