package com.dallenia.analytics;

final class IntRangeParam extends ReportParam
{
       public int minValue;
       public int maxValue;

    IntRangeParam()
    {
       super();
       minValue = 0;   maxValue = 0;
    }
 }
