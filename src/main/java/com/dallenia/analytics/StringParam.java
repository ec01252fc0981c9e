package com.dallenia.analytics;

final class StringParam extends ReportParam
{
   public String value;
  
    @Override
    public final String getValue()
   { return value;   }


   StringParam()
   { value = null;  }
   
}
