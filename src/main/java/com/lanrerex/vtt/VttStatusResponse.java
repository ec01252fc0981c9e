/*
 * Filled by XmlResponseHandler while it reads a status response: status, message, url and note
 * come from child elements, with url passed through resolveUri, and the error, response code and
 * retry fields come from child element attributes. active starts true and turns false once an
 * element with id 42 closes, whatever its text.
 */
package com.lanrerex.vtt;

/**
 * This class is a data transfer object filled from a status response of the Vtt web service.
 * Fields defined here are:
 * <dl>
 * <dt>{@link #status}</dt> return status
 * <dt>{@link #message}</dt> response message
 * <dt>{@link #url}</dt> target url
 * <dt>{@link #note}</dt> note
 * <dt>{@link #active}</dt> "active" flag
 * <dt>{@link #errorCode}</dt> error code attribute
 * <dt>{@link #errorDescription}</dt> error description attribute
 * <dt>{@link #responseCode}</dt> like response code in {@link AltPaymentFlow}
 * <dt>{@link #retryActionTime}</dt> retry action time attribute
 * </dl>
 */

public final class VttStatusResponse
{
    public String  status = "";
    
    public String  message = "";
    
    public String  url = "";
    
    public String  note = "";
    
    public boolean active = true;

    public String  errorCode = "";

    public String  errorDescription = "";

    public String  responseCode = "";
    
    public int     retryActionTime = 0;
}
