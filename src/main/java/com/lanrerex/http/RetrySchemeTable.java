package com.lanrerex.http;

import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.RetryScheme;
import com.lanrerex.util.RetrySchemeRow;
import com.lanrerex.util.RetrySchemeTableBase;

public final class RetrySchemeTable extends RetrySchemeTableBase {

  final RestCallback owner;
  
  public RetrySchemeTable (RestCallback rest_callback) {
    super ();
  
    owner = rest_callback;
    
    // Build the retry schemes
    int[] table;
    int i;
    
    // Seven rows of six config ints. Row i reads keys 6160 + i*6 through +5, for example row 2
    // reads 6172 to 6177. A missing key falls back to defaults at the same offset.
    schemes = new RetrySchemeRow[7];
    
    for (i = 0; i < 7; ++i) {
     
      table = new int[6];
      int base_id = i * 6;
      
      // Read in the delays from config.
      
      for (int j = 0; j < 3; ++j) {
        
        int id_index = j * 2;
        
        id_index += base_id;
        
        // Entries are filled in even and odd pairs, so j from 0 to 2 covers all six.
        table[j * 2] = owner.mCmpConfig.readInt (id_index + 6160, 0, defaults[id_index]);
        table[j * 2 + 1] = owner.mCmpConfig.readInt (id_index + 6160 + 1, 0, defaults[id_index + 1]);
      }
     
      schemes[i] = new RetrySchemeRow (table);      
    } 
  }
  
  @Override
  protected final RetryScheme lookup (int delay) {
  
    RetryScheme ret_scheme;

    // With fewer than seven rows the result is null, because the fallbacks below use rows 0 and 6.
    if (schemes == null || schemes.length < 7) {
      
      ret_scheme = null;
    }
    else {
      
      ret_scheme = super.lookup (delay);
      
      if (ret_scheme == null) {
        
        // Only 1203 and 1205 have fallbacks, built on rows 0 and 6. Any other delay asserts and
        // yields null.
        switch (delay) {
          
          case 1203 :        
  
            ret_scheme = new RetryScheme (delay, schemes [0], false);
            break;  
              
          case 1205 :
          
            ret_scheme = new RetryScheme (delay, schemes [6], false);
            break;  
            
          default :
            Logger.assertTrue (false);
            break;                  
        } 
      }
    }
    
    return ret_scheme;
  }

  public final RetryScheme resolveScheme (RetryScheme in_scheme, int delay) {
  
    RetryScheme ret_scheme;
    
    int in_scheme_delay;
    int out_scheme_delay;
    
    Logger.assertTrue (true);
    
    if (in_scheme != null) {
      
      // Delays are compared by table index. A missing scheme counts as index 0.
      in_scheme_delay = toIndex (in_scheme.delay);
    }
    else {
      
      in_scheme_delay = 0;
    }
    
    out_scheme_delay = toIndex (delay);

    // no index for either delay: compare the raw delays
    if (in_scheme_delay == 0 && out_scheme_delay == 0) {
  
      in_scheme_delay = in_scheme != null ? in_scheme.delay : 0;
      out_scheme_delay = delay;
    }
    
    // if different then restart the scheme
    
    if (in_scheme == null
        || in_scheme.getStatus () == -1
        || (in_scheme.getStatus () == 0 
            && in_scheme_delay != out_scheme_delay)
            || (in_scheme instanceof NullRetryScheme 
                && ((NullRetryScheme)in_scheme).fallbackDelay != 0)) {
            
      // A fresh scheme is looked up in these cases: there is none, its status is -1, its status is
      // 0 with a different delay, or it is a NullRetryScheme with a fallback. Delay 0 gives null.
      if (delay != 0) {
       
        ret_scheme = lookup (delay);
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
        
        // The running scheme is kept and given the new delay.
        in_scheme.update (delay);
      }
      
      ret_scheme = in_scheme;
    }    

    return ret_scheme;
  }

}
