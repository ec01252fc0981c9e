/*
 * Policy factory that builds seven retry tables from config and picks or reuses a RetryPolicy for
 * a delay code. It is created from RestCallback's constructor after mCmpConfig is set, which the
 * table reads depend on.
 */
package com.lanrerex.http;

import com.lanrerex.integration.logging.Logger;
import com.lanrerex.auth.IntRangeTable;
import com.lanrerex.auth.PolicyFactory;
import com.lanrerex.auth.RetryPolicy;

public final class RetrySchemeTable extends PolicyFactory {

  final RestCallback owner;
  
  public RetrySchemeTable (RestCallback rest_callback) {
    super ();
  
    owner = rest_callback;
    
    // Build the retry schemes
    int[] table;
    int i;
    
    // There are seven tables of six ints each, and table i reads config ids 6160 + i*6 through
    // 6165 + i*6, with defaults at the same offset. For example, i=1, j=2 gives id_index 10, so
    // entries 4 and 5 come from ids 6170 and 6171.
    policies = new IntRangeTable[7];
    
    for (i = 0; i < 7; ++i) {
     
      table = new int[6];
      int base_id = i * 6;
      
      // Read in the delays from config.
      
      for (int j = 0; j < 3; ++j) {
        
        int id_index = j * 2;
        
        id_index += base_id;
        
        table[j * 2] = owner.mCmpConfig.readInt (id_index + 6160, 0, defaults[id_index]);
        table[j * 2 + 1] = owner.mCmpConfig.readInt (id_index + 6160 + 1, 0, defaults[id_index + 1]);
      }
     
      policies[i] = new IntRangeTable (table);      
    } 
  }
  
  @Override
  protected final RetryPolicy createPolicy (int delay) {
  
    RetryPolicy ret_scheme;

    if (policies == null || policies.length < 7) {
      
      ret_scheme = null;
    }
    else {
      
      ret_scheme = super.createPolicy (delay);
      
      if (ret_scheme == null) {
        
        switch (delay) {
          
          case 1203 :        
  
            ret_scheme = new RetryPolicy (delay, policies [0], false);
            break;  
              
          case 1205 :
          
            ret_scheme = new RetryPolicy (delay, policies [6], false);
            break;  
            
          default :
            Logger.assertTrue (false);
            break;                  
        } 
      }
    }
    
    return ret_scheme;
  }

  public final RetryPolicy resolveScheme (RetryPolicy in_scheme, int delay) {
  
    RetryPolicy ret_scheme;
    
    int in_scheme_delay;
    int out_scheme_delay;
    
    Logger.assertTrue (true);
    
    if (in_scheme != null) {
      
      in_scheme_delay = getCodeClass (in_scheme.code);
    }
    else {
      
      in_scheme_delay = 0;
    }
    
    // When getCodeClass gives 0 for both codes, the raw codes are compared instead. For example, a
    // current code of 1203 and a new delay of 1205 differ, so a scheme in state 0 is replaced.
    out_scheme_delay = getCodeClass (delay);

    // no index for either delay: compare the raw delays
    if (in_scheme_delay == 0 && out_scheme_delay == 0) {
  
      in_scheme_delay = in_scheme != null ? in_scheme.code : 0;
      out_scheme_delay = delay;
    }
    
    // if different then restart the scheme
    
    if (in_scheme == null
        || in_scheme.getState () == -1
        || (in_scheme.getState () == 0 
            && in_scheme_delay != out_scheme_delay)
            || (in_scheme instanceof NullRetryScheme 
                && ((NullRetryScheme)in_scheme).fallbackDelay != 0)) {
            
      // A fresh scheme is looked up in these cases: there is none, its state is -1, its state is
      // 0 with a different delay, or it is a NullRetryScheme with a fallback. Delay 0 gives null.
      if (delay != 0) {
       
        ret_scheme = createPolicy (delay);
      }
      else {
        
        ret_scheme = null;
      }
    }
    else {
     
      if (in_scheme instanceof NullRetryScheme
          && ((NullRetryScheme)in_scheme).fallbackDelay != 0) {
      
      }
      else {
        
        in_scheme.setCode (delay);
      }
      
      // Otherwise the existing policy is returned, with its code set to the new delay.
      ret_scheme = in_scheme;
    }    

    return ret_scheme;
  }

}
