package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.RetryBase;

public final class RetryHandler extends RetryBase {
  
  final RestCallback owner;
  
  public RetryHandler (RestCallback rest_callback) {
    super ();
  
    this.owner = rest_callback;
    schemeTable = new RetrySchemeTable (rest_callback);
  }
 
  @Override
  public final void onStatus (int status) {
    
    // Negative statuses skip the retry event. Both branches read the scheme delay before passing
    // the status to the owner.
    if (status < 0) {
      
      scheme.getDelay ();
      owner.onStatus (status);
    }
    else {
      
      MetricRecord retry_event = owner.retryTable.createMessage (status);
      MetricRecord.submit (retry_event);
      
      scheme.getDelay ();
      owner.onStatus (status);
    }
    
    return;
  }
  
  public final void scheduleRetry (int delay) {
     
    Logger.assertTrue (true);
    // Each new schedule restarts the retry count.
    retryCount = 0;
   
    // Keeps the current scheme, replaces it, or yields null for delay 0 or an unknown delay. A
    // null scheme is logged and never started.
    scheme = ((RetrySchemeTable)schemeTable).resolveScheme (scheme, delay);
    
    MetricRecord retry_event = owner.retryTable.createRetryMessage (delay, scheme == null ? 0 : scheme.eventId);
    MetricRecord.submit (retry_event);
    
    if (scheme == null) {
      
      Logger.logError (50, "Retry scheme is null");      
    }
    else {
      
      scheme.start (this);
    }    
    
    return;
  }
}
