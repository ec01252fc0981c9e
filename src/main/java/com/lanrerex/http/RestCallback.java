/*
 * Base class for a client of the REST service: subclasses receive responses and status changes.
 * The constructor wires in the shared config, a retry handler bound to this client and the
 * RestService singleton.
 */
package com.lanrerex.http;

import com.lanrerex.integration.config.ConfigStore;
import java.util.Vector;

public abstract class RestCallback {

  public abstract void onResponse (int operationId, int result, String txn_id, int code);

  public abstract void onStatus (int status);
  
  protected StateMachine state;
  protected ConfigStore mCmpConfig;
  protected RestService restService;
  
  protected MessageFactory retryTable;
  public Vector callbacks = null;
  
  protected RetryHandler retryHandler;
  
  public RestCallback () {
    super ();

    mCmpConfig = ConfigStore.getInstance ();
    retryHandler = new RetryHandler (this);
    restService = RestService.getInstance ();
  }
  
  /**
   * Re-reads both singletons, so after RestService.reset this client points at the newly created
   * service.
   */
  protected void refreshServices() {
    
    mCmpConfig = ConfigStore.getInstance ();
    restService = RestService.getInstance ();  
  }
}
