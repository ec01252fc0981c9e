/*
 * Holds the outcome of an alternative payment flow read from a server response; every field starts
 * at a sentinel of -1, empty or null, so a field still at its sentinel was not reported.
 */
package com.lanrerex.vtt;

/**
 * This class is a data container with values representing the status of
 * an ongoing alternative payment processing.
 * 
 * <dl>
 * <dt>statusCode</dt>
 * <dd>status of the payment flow</dd>
 * <dt>timestamp</dt>
 * <dd>timestamp reported by the server</dd>
 * <dt>vttAltOpenUrl</dt>
 * <dd>url reported by the server for the payment flow</dd>
 * </dl>
 */
public final class AltPaymentFlow
{
    /**
     * XmlResponseHandler sets this and timestamp from child elements of the alt payment element,
     * and the code, error, retry and url fields from attributes of element id 25.
     */
    public int      statusCode = -1;
    
    public long     timestamp = -1;
    
    public VttPlan currentPlan = null;
    
    public VttPlan newPlan = null;
    
    public String   responseCode = "";
    
    public String   errorCode = "";

    public String   errorDescription = "";
    
    public int      retryActionTime = -1;
    
    public int      version = -1; 
    
    public String   vttAltOpenUrl = "";
    public int      planCode = -1;
}
