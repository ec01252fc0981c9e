/*
 * Retry driver for a RestCallback. scheduleRetry resolves a policy through a RetrySchemeTable and
 * has that policy report a delay back. onDelay then forwards the status to the owner and submits a
 * metric record when the status is non-negative.
 */
package com.lanrerex.http;

import com.lanrerex.auth.StatusTracker;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.logging.Logger;

public final class RetryHandler extends StatusTracker {
  
  final RestCallback owner;
  
  public RetryHandler (RestCallback rest_callback) {
    super ();
  
    this.owner = rest_callback;
    factory = new RetrySchemeTable (rest_callback);
  }
 
  @Override
  public final void onDelay (int status) {
    
    // Negative statuses skip the retry event. Both branches read the policy code before passing
    // the status to the owner.
    if (status < 0) {
      
      policy.getCode ();
      owner.onStatus (status);
    }
    else {
      
      MetricRecord retry_event = owner.retryTable.createMessage (status);
      MetricRecord.submit (retry_event);
      
      policy.getCode ();
      owner.onStatus (status);
    }
    
    return;
  }
  
  public final void scheduleRetry (int delay) {
     
    Logger.assertTrue (true);
    // Each new schedule clears the status.
    status = 0;
   
    // resolveScheme may keep the current policy, build a new one or return null; the metric record
    // reports a count of 0 when it is null.
    policy = ((RetrySchemeTable)factory).resolveScheme (policy, delay);
    
    MetricRecord retry_event = owner.retryTable.createRetryMessage (delay, policy == null ? 0 : policy.count);
    MetricRecord.submit (retry_event);
    
    if (policy == null) {
      
      Logger.logError (50, "Retry scheme is null");      
    }
    else {
      
      policy.reportDelay (this);
    }    
    
    return;
  }
}
