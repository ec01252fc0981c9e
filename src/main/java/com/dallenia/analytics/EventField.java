/*
 * Names one parameter of an EventDefinition and keeps a reference to the definition that owns it.
 */
package com.dallenia.analytics;

final class EventField  
  {
      public String name;
      final EventDefinition owner;

    EventField(EventDefinition eventdefinition, String s)
    {
        owner = eventdefinition;
        name = s;
    }
  }
