/*
 * Registers the European endpoint set. The constructor passes the configuration up and keeps its
 * own reference. For each of the PROD, GAMMA and DEVO keys it puts a host name into d, a host with
 * "/s" into e and a MobileAdsServiceEndpoint constant into f.
 */
package com.amazon.device.ads;

final class EuropeEndpoints extends ag {
    final Configuration configuration;
    
    EuropeEndpoints(final Configuration configuration) {
        super(configuration, (byte)0);
        this.configuration = configuration;
        this.d.put(ah.PROD, "aax-eu.amazon-adsystem.com");
        this.d.put(ah.GAMMA, "aax-eu-gamma.amazon-adsystem.com");
        this.d.put(ah.DEVO, "aax-beta.integ.amazon.com");
        this.e.put(ah.PROD, "aax-eu.amazon-adsystem.com/s");
        this.e.put(ah.GAMMA, "aax-eu-gamma.amazon-adsystem.com/s");
        this.e.put(ah.DEVO, "s-beta.amazon-adsystem.com");
        this.f.put(ah.PROD, Configuration$MobileAdsServiceEndpoint.HTTPS_PROD_EU);
        this.f.put(ah.GAMMA, Configuration$MobileAdsServiceEndpoint.HTTPS_GAMMA_EU);
        this.f.put(ah.DEVO, Configuration$MobileAdsServiceEndpoint.HTTPS_DEVO_EU);
    }
}
