/*
 * Assigns the French marketplace baseUrl, secureUrl and fallbackUrl after the parent constructor
 * has run.
 */
package com.amazon.device.ads;

final class FranceMarketplace extends AbstractEndpoints {

	public FranceMarketplace(final Configuration configuration) {
		super(configuration);
		baseUrl = "http://www.amazon.fr/gp/aw/aap/app/";
		secureUrl = "08";
		fallbackUrl = "fr";
	}

}
