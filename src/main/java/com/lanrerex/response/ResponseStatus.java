/*
 * Response status; XmlResponseHandler fills it from child text and attributes, and fields it does
 * not set keep -1 or empty.
 */
package com.lanrerex.response;

public final class ResponseStatus {
  public int statusCode = -1;
  public long timestamp = -1L;
  public MessageEntry message = null;
  public String responseCode = "";
  public String errorCode = "";
  public String errorDescription = "";
  public int retryActionTime = -1;

  public ResponseStatus() {
  }
}
