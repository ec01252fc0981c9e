/*
 * Fills the three inherited maps for North America, pairing each environment with a plain host, a
 * secure host and a MobileAdsServiceEndpoint constant.
 */
package com.amazon.device.ads;

import com.amazon.device.ads.Configuration.MobileAdsServiceEndpoint;

final class NorthAmericaEndpoints extends EndpointConfig {

	NorthAmericaEndpoints(final Configuration configuration) {
		super(configuration);
		// getHost reads these entries. PROD, GAMMA and DEVO are all mapped, so getHost returns a
		// host for each of them.
		hosts.put(Environment.PROD, "aax-us-east.amazon-adsystem.com");
		hosts.put(Environment.GAMMA, "aax-us-east-gamma.amazon-adsystem.com");
		hosts.put(Environment.DEVO, "aax-beta.integ.amazon.com");

		sHosts.put(Environment.PROD, "s.amazon-adsystem.com");
		sHosts.put(Environment.GAMMA, "s-gamma.amazon-adsystem.com");
		sHosts.put(Environment.DEVO, "s-beta.amazon-adsystem.com");
		
		endpoints.put(Environment.PROD, MobileAdsServiceEndpoint.HTTPS_PROD_NA);
		endpoints.put(Environment.GAMMA, MobileAdsServiceEndpoint.HTTPS_GAMMA_NA);
		endpoints.put(Environment.DEVO, MobileAdsServiceEndpoint.HTTPS_DEVO_NA);
	}
}
