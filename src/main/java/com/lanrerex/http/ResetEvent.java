/*
 * Log event carrying a client id, operation, result code and URL; process writes them as one debug
 * line and prints "null" for a missing URL.
 */
package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

public final class ResetEvent extends EventTask {

  public int clientId;
  public int operation;
  public int resultCode;
  public String url;
  
  public ResetEvent (int client_id, int operation, int result_code, String url) {
    super ();
    
    type = 810697526;
   
    clientId = client_id;
    this.operation = operation;
    resultCode = result_code;
    this.url = url;
  }
  
  @Override
  public final void process () {
    
    Logger.logDebug (50,
                     "CM+RST cb( " + clientId + " " + operation + " " + resultCode + " " + (url != null ? url : "null"));
  }  
}
