/*
 * Registers in key-sequence slot 7 and passes each key code to the service's remove-URL handler,
 * returning whether the code was consumed. attach must run before handleCode, because service is
 * only set there.
 */
package com.lanrerex.http;

import com.lanrerex.core.CodeHandler;
import com.lanrerex.core.KeySequence;

public final class RestServiceHandler implements CodeHandler {

  final RestService owner;
  
  protected RestService service;
  
  protected RestServiceHandler (RestService rest_service) {
    
    owner = rest_service;
  }
  
  public final void attach (RestService rest_service) {
    
    service = rest_service;    

    KeySequence.getInstance ().registerSlot (this, 
                                             7);    

    return;
  }
  
  @Override
  public final boolean handleCode (String str_code) {
    
    return service.handleRemoveUrl (str_code);
  }
}
