/*
 * Fixed table from enhanced-reporting parameter names to their numeric codes, kept as strings and
 * filled in the constructor. getParamValue maps a name to its code, and findParamName does the
 * reverse.
 */
package com.dallenia.analytics;

import java.util.Enumeration;
import java.util.Hashtable;

final class EnhancedReportingParams
  {
   
       Hashtable paramsByName;
            /**
             * Reverse lookup by a linear scan of the keys, returning the name whose code equals s;
             * for example, "42" gives ER_PARAM_CLIENTVERSION. The codes in the table are distinct,
             * so at most one name matches, and an unknown code returns null.
             */
            final String findParamName(String s)
           {
            Enumeration enumeration = paramsByName.keys();
            String s2;
            do
              {
             if(!enumeration.hasMoreElements())
                 break;
            String s1 = (String)enumeration.nextElement();
                if(((String)paramsByName.get(s1)).equals(s))
                 { return s1; } 
               } while(true);
              s2 = null;
              return s2;
              }
   
         /**
          * Returns null for a name not in the table.
          */
         final String getParamValue(String s)
          { return (String)paramsByName.get(s); }
 
  public EnhancedReportingParams()
   {
    paramsByName = new Hashtable();
   paramsByName.put("ER_PARAM_MDN", "3");
   paramsByName.put("ER_PARAM_CLIENTVERSION", "42");
   paramsByName.put("ER_PARAM_TYPE", "300");
   paramsByName.put("ER_PARAM_REASON", "306");
   paramsByName.put("ER_PARAM_RESPONSE", "307");
   paramsByName.put("ER_PARAM_MANUFACTURER", "36");
   paramsByName.put("ER_PARAM_MODEMMODEL", "37");
   paramsByName.put("ER_PARAM_AD_PROVIDER", "308");
   paramsByName.put("ER_PARAM_AD_SHOWTYPE", "309");
   paramsByName.put("ER_PARAM_AD_SESSION_ID", "310");
   paramsByName.put("ER_PARAM_GPS_LATITUDE_LOCATION", "140");
   paramsByName.put("ER_PARAM_GPS_LONGITUDE_LOCATION", "139");
   paramsByName.put("ER_PARAM_OLD_CLIENTVERSION", "302");
   paramsByName.put("ER_PARAM_OS_VERSION", "53");
   paramsByName.put("ER_PARAM_UNREAD_MSGS", "304");
   paramsByName.put("ER_PARAM_READ_MSGS", "305");
   paramsByName.put("ER_PARAM_FEEDBACK", "303");
   paramsByName.put("ER_PARAM_VENDOR_CODE", "48");
   paramsByName.put("ER_PARAM_APP_SESSION_ID", "311");
   }
  }
