/*
 * Log event describing a POST result for a request id and status code, with an optional multipart
 * name and value; process writes it as one debug line.
 */
package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

public final class PostEvent extends EventTask {
  
  public int requestId;
  public int statusCode;
  public String multipartName;
  public String multipartValue;
  
  public PostEvent (int request_id, int status_code) {
    super ();
    
    type = 810697523;
    requestId = request_id;
    statusCode = status_code;
    multipartName = null;
    multipartValue = null;
  }
  
  /**
   * Uses the same type value as the two-argument constructor. A null name leaves the multipart
   * part out of the log line, while a name with a null value logs an empty value.
   */
  public PostEvent (int request_id, int status_code, String mult_name, String mult_value) {
    super ();
    
    type = 810697523;
    requestId = request_id;
    statusCode = status_code;
    multipartName = mult_name;
    multipartValue = mult_value;
  }

  @Override
  public final void process () {
    
    Logger.logDebug (50,
                     "CM+RST " + requestId + " post " + statusCode 
                     + (multipartName != null ? 
                     "Multipart " + multipartName + " " + (multipartValue != null ? multipartValue : "") :
                    	 "")
                    	 );
  }
}
