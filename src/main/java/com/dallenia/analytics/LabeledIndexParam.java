/*
 * Report parameter pairing an index, read through getIndex, with an optional label.
 */
package com.dallenia.analytics;

final class LabeledIndexParam extends ReportParam
{ 
      int index;
       public String label;
 
        public final int getIndex()
        {return index;   }
   
    LabeledIndexParam()
    {
      super();
      label = null;
    }
}
