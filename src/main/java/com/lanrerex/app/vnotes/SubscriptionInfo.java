package com.lanrerex.app.vnotes;

/**
 * Provides a global data structure class which indicates the current status of the
 * app wide subscription.
 */
public final class SubscriptionInfo
{
    // Indicates the state of the subscription.
    public int status = -1;
    // Time stamp in seconds when the subscription expires.
    public long expiryTime;
    /**
     * Not read anywhere in this class.
     */
    public int flags;
    // The product the subscription is for.
    public ServiceOption product;
    // Text code for the product ID
    public String productCode;
    // The name of the product
    public String productName;

    /**
     * Constructor.
     */
    SubscriptionInfo() {
    }
}
