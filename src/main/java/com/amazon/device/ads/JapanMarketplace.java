/*
 * Assigns the Japanese marketplace baseUrl, secureUrl and fallbackUrl after the parent constructor
 * has run.
 */
package com.amazon.device.ads;

final class JapanMarketplace extends AbstractEndpoints {

	public JapanMarketplace(final Configuration configuration) {
		super(configuration);
		baseUrl = "http://www.amazon.co.jp/gp/aw/aap/app/";
		secureUrl = "09";
		fallbackUrl = "jp";
	}

}
