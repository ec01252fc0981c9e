package com.lanrerex.http;

import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.RetryScheme;

public final class NullRetryScheme extends RetryScheme {

  int fallbackDelay;
  
   protected NullRetryScheme () {
    super (0, null, false);
  }
  
  @Override
  public final int getDelay () {
    
    // At most one of the two may be nonzero. That one is returned: delay 0 with fallback 30 gives
    // 30.
    Logger.assertTrue (delay == 0 || fallbackDelay == 0);
    
    int ret_delay = delay == 0 ? fallbackDelay : delay;
    return ret_delay;
  }
}
