/*
 * A RetryPolicy whose getCode returns fallbackDelay while its own code is zero, and its code
 * otherwise; only one of the two may be nonzero.
 */
package com.lanrerex.http;

import com.lanrerex.integration.logging.Logger;
import com.lanrerex.auth.RetryPolicy;

public final class NullRetryScheme extends RetryPolicy {

  int fallbackDelay;
  
   protected NullRetryScheme () {
    super (0, null, false);
  }
  
  @Override
  public final int getCode () {
    
    Logger.assertTrue (code == 0 || fallbackDelay == 0);
    
    int ret_delay = code == 0 ? fallbackDelay : code;
    return ret_delay;
  }
}
