package com.lanrerex.app.vnotes;

/**
 * This class wraps up the Service Option record.
 */
public final class ServiceOption
{
    /**
     * Matched by id in the SubscriptionManager lookups.
     */
    public int id;

    /**
     * Status 0 marks a free product.
     */
    public int status;

    public String name;

    public String period;

    public String price;

    public String currency;

    public String description;
}
