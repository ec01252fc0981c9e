/*
 * Declares its own value field, which hides the inherited one, and getValue returns this field.
 */
package com.dallenia.analytics;

final class StringParam extends ReportParam
{
   public String value;
   public String newVersion;
  
    @Override
    public final String getValue()
   { return value;   }


   StringParam()
   { value = null;  }
   
}
