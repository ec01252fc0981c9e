/*
 * Base for report parameters. It holds shared value, sessionId and response fields, and its
 * getters return fixed defaults (null, -1 or 0.0) unless a subclass overrides them.
 */
package com.dallenia.analytics;

class ReportParam
    {
      public String value ;
      public Long sessionId; 
      public int response;

      public String getName()
       { return null;  }

         public int getIntValue()
        { return -1;  }

          public double getMinValue()
       {   return 0.0D;  }

        public double getMaxValue()
        {  return 0.0D;  }

         public String getValue()
         {  return null;  }

         ReportParam() 
        {
         value = null;
         response = -1;
        }
  }
