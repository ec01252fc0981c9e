/*
 * Log event holding a redirect URL; process writes it at debug level and prints "null" when no URL
 * was given.
 */
package com.lanrerex.http;

import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

public final class RedirectEvent extends EventTask {
  
  public String redirectUrl;
  
  public RedirectEvent (String url) {
    super ();
    
    type = 810697527;
    redirectUrl = url;
  }
  
  @Override
  public final void process () {
    
    Logger.logDebug (50,
                     "CM+RST  redir to " + (redirectUrl != null ? redirectUrl : "null"));    
  }  
}
