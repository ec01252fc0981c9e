/*
 * Fills the three inherited maps for the front-end service, giving each environment a plain host,
 * a secure host and a MobileAdsServiceEndpoint constant.
 */
package com.amazon.device.ads;

import com.amazon.device.ads.Configuration.MobileAdsServiceEndpoint;

final class FrontEndEndpoints extends EndpointConfig {

	FrontEndEndpoints(final Configuration configuration) {
		super(configuration);
		hosts.put(Environment.PROD, "aax-fe.amazon-adsystem.com");
		hosts.put(Environment.GAMMA, "aax-fe-gamma.amazon-adsystem.com");
		hosts.put(Environment.DEVO, "aax-beta.integ.amazon.com");

		// getApiUrl reads these secure hosts and appends the API path to them. The DEVO entry here
		// is the same as the one in the North America table.
		sHosts.put(Environment.PROD, "aax-fe.amazon-adsystem.com/s");
		sHosts.put(Environment.GAMMA, "aax-fe-gamma.amazon-adsystem.com/s");
		sHosts.put(Environment.DEVO, "s-beta.amazon-adsystem.com");
		
		endpoints.put(Environment.PROD, MobileAdsServiceEndpoint.HTTPS_PROD_FE);
		endpoints.put(Environment.GAMMA, MobileAdsServiceEndpoint.HTTPS_GAMMA_FE);
		endpoints.put(Environment.DEVO, MobileAdsServiceEndpoint.HTTPS_DEVO_FE);
	}
}
