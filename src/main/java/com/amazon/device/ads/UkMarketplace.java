/*
 * Assigns the UK marketplace baseUrl, secureUrl and fallbackUrl once the parent constructor has
 * run.
 */
package com.amazon.device.ads;

final class UkMarketplace extends AbstractEndpoints {

	public UkMarketplace(final Configuration configuration) {
		super(configuration);
		baseUrl = "http://www.amazon.co.uk/gp/aw/aap/app/";
		secureUrl = "02";
		fallbackUrl = "uk";
	}

}
