/*
 * Holds per-environment lookup tables of plain hosts, secure hosts and service endpoints, which
 * subclass constructors fill and the getters only read.
 */
package com.amazon.device.ads;

import java.util.concurrent.ConcurrentHashMap;

abstract class EndpointConfig {

	final Configuration configuration;
	protected final String sdkPath;
	protected final String apiPath;
	protected ConcurrentHashMap hosts;
	protected ConcurrentHashMap sHosts;
	protected ConcurrentHashMap endpoints;
	
	EndpointConfig(final Configuration configuration) {
		this.configuration = configuration;
		sdkPath = "/x/msdk";
		apiPath = "/api3";
		
		hosts = new ConcurrentHashMap();
		sHosts = new ConcurrentHashMap();
		endpoints = new ConcurrentHashMap();
	}

	public final String getHost(final Environment environment) {
		return (String) hosts.get(environment);
	}

	/**
	 * Appends apiPath to the secure host mapped for the environment, so a secure host h yields
	 * h/api3.
	 */
	public final String getApiUrl(final Environment environment) {
		return (String) sHosts.get(environment) + apiPath;
	}
}
