/*
 * One configured event: its name plus an ordered list of EventField parameters built by addParam,
 * each pointing back to this definition.
 */
package com.dallenia.analytics;

import java.util.Vector;

final class EventDefinition
{
       public String name;
             private Vector params;

       public final int getParamCount()
       { 
         return params.size();  
       }

       /**
        * Indices at or above the count give null instead of throwing.
        */
       public final EventField getParam(int i)
          { return i >= getParamCount() ? null : (EventField)params.elementAt(i);   }

       /**
        * Scans for an existing field whose name compares == to s. A match is replaced by a new
        * field at the same position, so order is kept; otherwise the field is appended.
        */
       public final void addParam(String s)
       {
           boolean flag;
           int i;

            flag = false;
          i = 0;
          do{
             if(i >= params.size())
                 break;
            if(((EventField)params.elementAt(i)).name == s)
             {    flag = true;    break;   }
            i++;
           } while(true);
           EventField eventfield = new EventField(this, s);
             if(flag)
               params.setElementAt(eventfield, i);
                else
                  params.addElement(eventfield);
          }
        public EventDefinition(String s)
         {
          name = s;
          params = null;
          params = new Vector();
         }
  }
