package com.lanrerex.http;

/**
 * The REST request slots under the names that RestService, HttpTransaction and the VTT client use:
 * slot 0 sends Q-ID "T" and uses network group 1, as in RestDefaults.
 */
public class RequestTypes extends RestDefaults {

  public static final String[] queueIds = typeCodes;

  public static final int[] types = flagValues;

  // The network priority handed to the connection, the same group as types.
  public static final int[] requestOptions = flagValues;

  public static boolean isValid (int slot) {

    return isZero (slot);
  }
}
