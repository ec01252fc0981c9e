/*
 * Assigns the US marketplace baseUrl, secureUrl and fallbackUrl once the parent constructor has
 * run.
 */
package com.amazon.device.ads;

final class UsMarketplace extends AbstractEndpoints {

	public UsMarketplace(final Configuration configuration) {
		super(configuration);
		baseUrl = "http://www.amazon.com/gp/aw/aap/app/";
		secureUrl = "01";
		fallbackUrl = "us";
	}

}
