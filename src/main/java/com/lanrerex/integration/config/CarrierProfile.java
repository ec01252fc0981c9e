package com.lanrerex.integration.config;

/**
 * A simple struct/class combination for use in a table.
 */
public final class CarrierProfile
{
    /**
     * Contains the name of the carrier.
     */
    public String carrierName;
    
    /**
     * The number associated with the carrier.
     */
    public int tier;

    /**
     * @param carrierName
     * @param tier
     */
    CarrierProfile(String carrierName, int tier) {
        super();
        this.carrierName = carrierName;
        this.tier = tier;
    }
}
