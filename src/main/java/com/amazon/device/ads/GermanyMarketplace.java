/*
 * Assigns the German marketplace baseUrl, secureUrl and fallbackUrl after the parent constructor
 * has run.
 */
package com.amazon.device.ads;

final class GermanyMarketplace extends AbstractEndpoints {

	public GermanyMarketplace(final Configuration configuration) {
		super(configuration);
		baseUrl = "http://www.amazon.de/gp/aw/aap/app/";
		secureUrl = "03";
		fallbackUrl = "de";
	}

}
