package com.lanrerex.util;

/**
 * Seven retry tables of three (count, delay) pairs, and the table used for each status.
 */
public class RetrySchemeTableBase {

  protected final int[] defaults = {
    0, 0, 0, 0, 0, 0,
    2, 180, 2, 600, -1, 7200,
    -1, 7200, 0, 0, 0, 0,
    -1, 7200, 0, 0, 0, 0,
    1, 60, 1, 3600, -1, 7200,
    -1, 7200, 0, 0, 0, 0,
    0, 0, 5, 180, -1, 7200
  };

  protected RetrySchemeRow[] schemes = null;

  public RetrySchemeTableBase () {

    schemes = new RetrySchemeRow[7];
    for (int i = 0; i < 7; ++i) {

      int[] table = new int[6];
      System.arraycopy (defaults, i * 6, table, 0, 6);
      schemes[i] = new RetrySchemeRow (table);
    }
  }

  /**
   * Status classes: 2 for the transport codes, 1 for 2xx, 4 for 3xx, 3 for HTTP errors, else 0.
   */
  protected static int toIndex (int status) {

    if ((status >= 20 && status <= 22) || status == 30 || status == 31 || (status >= 40 && status <= 44)
        || (status >= 50 && status <= 52)) {
      return 2;
    }
    if (status >= 200 && status <= 206) {
      return 1;
    }
    if (status >= 300 && status <= 307) {
      return 4;
    }
    if ((status == 400 || (status >= 402 && status <= 417)) || (status >= 500 && status <= 505)) {
      return 3;
    }
    return 0;
  }

  /**
   * Null for statuses that are not listed, and for 200 and 301.
   */
  protected RetryScheme lookup (int status) {

    if (schemes == null || schemes.length < 7) {
      return null;
    }
    switch (status) {
      case 2: case 3: case 5: case 7:
        return new RetryScheme (status, schemes[5], false);
      case 4:
        return new RetryScheme (status, schemes[3], true);
      case 6:
        return new RetryScheme (status, schemes[2], true);
      case 8: case 10: case 11: case 12: case 100: case 101:
        return new RetryScheme (status, schemes[1], false);
      case 401:
        return new RetryScheme (status, schemes[4], false);
      case 503:
        return new RetryScheme (status, schemes[6], false);
      default:
        return toIndex (status) != 0 && status != 200 && status != 301
            ? new RetryScheme (status, schemes[1], false) : null;
    }
  }
}
