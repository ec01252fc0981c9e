/*
 * FIFO of RestRequest records owned by one RestService. The enqueue methods append a fully
 * initialised request to the tail, and describeHead summarises element 0, which the service treats
 * as the request in progress.
 */
package com.lanrerex.http;

import com.lanrerex.blocking.CommandCode;
import com.lanrerex.integration.logging.Logger;
import java.util.Vector;

public final class RequestQueue extends Vector {
  
  final RestService service;

  protected RequestQueue (RestService rest_service) {
    super ();
    
    service = rest_service;
  }
  
  public final RestRequest enqueue (int type,
                              String url, 
                              int operation_id, 
                              byte[] body, 
                              CommandCode command) {
    
    return enqueueWithCallback(type, url, operation_id, body, null, command);
  }

  /**
   * Every field is set explicitly, so a new request starts with clientId 0, no transaction id, no
   * file and zero bytes received; the appended object is also returned to the caller.
   */
  public final RestRequest enqueueWithCallback (int type,
                                      String url, 
                                      int operation_id, 
                                      byte[] body, 
                                      AudioPart handler,
                                      CommandCode command) {
    
    Logger.assertTrue (url != null);
        
    RestRequest rr = new RestRequest (service);
    
    rr.type = type;
    rr.url = url;
    rr.clientId = 0;
    rr.operationId = operation_id;
    rr.body = body;
    rr.txnId = null;
    rr.callback = handler;
    rr.filename = null;
    rr.fileSink = null;
    rr.bytesReceived = 0;
    rr.listener = command;
    
    add (rr); 
    
    return rr;
  }
  
  public final String describeHead () {
    
    String str;
    
    if (isEmpty ()) {
      
      str = "empty";
    }
    else {

      RestRequest rr = (RestRequest)get (0);
      
      if (rr.url == null || rr.url.length () <= 0) {
       
        str = "null";    
      }
      else {
        
        str = rr.type + " " + rr.url + " op=" + rr.operationId;
        if (rr.txnId != null) {
         
          str = str + "txn_id=" + rr.txnId;
        }
      }
    }
    
    return str;
  }
}
