/*
 * Tracks a client's current state as an index into stateNames and submits a metric record for each
 * transition. start must be called first; otherwise transition fails its assertion but still
 * stores the new state.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.logging.Logger;

public final class StateMachine {

  final RestCallback owner;
  
  private int started;
  private int currentState;
  
  public final String[] stateNames;
  public int lastState;
  
  public StateMachine (RestCallback rest_callback) {
    super ();

    owner = rest_callback;
    
    stateNames = new String[] {"startup", "empty", "active", "pending retry", "<stopped>"};
   
    // lastState starts at -1, and no method here changes it.
    lastState = -1;
  }
  
  public final void start () {
    
    started = 1;
    currentState = 0;
  }
  
  public final void transition (int newState) {
    
    if (started == 1) {
      
      MetricRecord transition_event = owner.retryTable.createMessageWithArg (currentState, newState);
      
      MetricRecord.submit (transition_event);
    }
    else {
      
      Logger.assertTrue (false);
    }
    
    // update the current state
    currentState = newState;
  }
  
  public final int getCurrentState () {
   
    return currentState;
  }
}
