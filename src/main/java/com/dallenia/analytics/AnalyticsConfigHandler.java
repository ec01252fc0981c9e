/*
 * Reads an XML analytics configuration through SAX callbacks and applies it to an AnalyticsConfig,
 * to feature flags and to shared preferences. startElement and endElement use three booleans to
 * track whether parsing is inside EnhancedReportingParameters, settings and events. A value
 * element inside the first two sections records its id and type attributes. characters gathers
 * that value's text, trims it, and either adds it as an event or passes it to applySetting, which
 * dispatches on the id. setConfig must be called before parsing, since every setting and event is
 * written through the config field.
 */
package com.dallenia.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.build.Config;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.FeatureFlags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class AnalyticsConfigHandler extends DefaultHandler {

      /**
       * Target of all settings and events; it stays null until setConfig runs, and any write
       * through null throws, which characters catches and logs.
       */
      private AnalyticsConfig config;
      /**
       * The section flags are plain booleans, not counters, so a nested element with the same name
       * clears its flag as soon as that inner element ends.
       */
      private boolean inEnhancedParams;
      private boolean inSettings;
      private boolean inEvents;
      private String elementName;
      /**
       * Id and type attributes of the open value element; while currentId is null, characters
       * ignores all text.
       */
      private String currentId;
      private String currentType;
      /**
       * Holds one value's text across several characters calls; startElement empties it when a
       * captured value begins.
       */
      private StringBuilder currentText = new StringBuilder();

         public final void setConfig(AnalyticsConfig analytics)
         { config = analytics; }

         /**
          * Matches currentId against the known names ignoring case; an id that matches none of
          * them is ignored. A malformed number throws NumberFormatException up to characters,
          * which logs it.
          */
         private void applySetting(String text)
         {
                       if(currentId.compareToIgnoreCase("SendDataInterval") == 0)
                         config.sendDataInterval = Integer.parseInt(text);
                         else if(currentId.compareToIgnoreCase("AnalyticsServerURL") == 0)
                           {
                            AnalyticsConfig analytics = config;
                            String s1 = VnoteManager.getCarrierName();
                             // When the carrier name equals the fixed name ignoring case, a fixed
                             // URL replaces the XML text; a null carrier name keeps the text from
                             // the XML.
                             if(s1 != null && s1.equalsIgnoreCase("sprint"))
                              analytics.serverUrl = "https://vvm-trial.analytics.example/events";
                             else
                              analytics.serverUrl = text;
                           } else if(currentId.compareToIgnoreCase("EnableAllAnalyticsLogging") == 0)
                           {
                            // The comparison is case-sensitive, so "True" or "TRUE" turns logging
                            // off.
                            if (text.equals("true"))
                              config.loggingEnabled = true;
                             else
                              config.loggingEnabled = false;
                           } else if(currentId.compareToIgnoreCase("AnalyticsExpirationDate") == 0)
                             {
                               SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                // Text that does not match the pattern is printed and skipped, so
                                // the date property is not set.
                                try
                                  {
                                    Date date = simpledateformat.parse(text);
                                      FeatureFlags.getInstance().putProperty(1, "EXPIRE_ON_DATE", date);
                                   }
                                     catch(ParseException parseexception)
                                      {
                                        parseexception.printStackTrace();
                                      }
                             } else if(currentId.compareToIgnoreCase("AnalyticsExpirationDays") == 0)
                               {
                                long days = Long.parseLong(text);
                                   FeatureFlags.getInstance().putProperty(1, "EXPIRE_ON_DAYS", Long.valueOf(days) );
                               } else if(currentId.compareToIgnoreCase("AdExpirationDate") == 0)
                                 {
                                   SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                            try
                                                 {
                                                    Date date = simpledateformat.parse(text);
                                                     FeatureFlags.getInstance().putProperty(2, "EXPIRE_ON_DATE", date);
                                                 }
                                              catch(ParseException parseexception)
                                              {  parseexception.printStackTrace();  }
                                 } else if(currentId.compareToIgnoreCase("AdExpirationDays") == 0)
                                   {
                                      long days = Long.parseLong(text);
                                         FeatureFlags.getInstance().putProperty(2, "EXPIRE_ON_DAYS", Long.valueOf(days) );
                                   } else if(currentId.compareToIgnoreCase("AnalyticsExpirationTimer") == 0)
                                     {
                                        // For example, 3600 seconds becomes 3600000 ms, which is
                                        // stored under analytics_timer_turn_off in the default
                                        // preferences and also as a feature flag property.
                                        long timeout = Long.parseLong(text);
                                        timeout *= 1000L;  // seconds to milliseconds
                                        Context appContext = CM_App.getInstance();
                                        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                                        SharedPreferences.Editor editor = sharedpreferences.edit();
                                         editor.putLong("analytics_timer_turn_off", timeout);
                                         // commit writes synchronously, so the preference is saved
                                         // before the flag is set.
                                         editor.commit();
                                         FeatureFlags.getInstance().putProperty(3, "EXPIRE_ON_TIMER", Long.valueOf(timeout));
                                     }
         }

         @Override
         public final void characters(char ac[], int i, int j)
         {
           // Text outside a captured value element, such as whitespace between tags, is dropped.
           if(currentId != null)
           {
              int k;
              int l;
              String  s;
              // the parser may deliver one value's text in several chunks: apply all it has so far
              currentText.append(ac, i, j);
              // The whole buffer is re-read on every chunk, so applySetting or addEvent can run
              // once per chunk; for settings, the last call wins.
              ac = currentText.toString().toCharArray();
               k = 0;  l = ac.length;
             // Only spaces and tabs are trimmed from each end, so "  30\t" becomes "30", while
             // newlines stay in place.
             while(k < l && (ac[k] == ' ' || ac[k] == '\t'))
                k++;
             while(l > k && (ac[l - 1] == ' ' || ac[l - 1] == '\t'))
                l--;
             s = new String(ac, k, l - k);
                 // Text that is exactly one newline after trimming is skipped.
                 if(!s.equals("\n"))
                  {  try
                      { if(inEvents)
                        {
                          // currentId is set only inside both EnhancedReportingParameters and
                          // settings, so events are added only for values nested in all three
                          // sections. Because this check comes first, those values never reach
                          // applySetting. An event without a type attribute is dropped.
                          if(currentType != null)
                             config.addEvent(currentId, currentType, s);
                        } else
                         if(inSettings)  // with the flag set only settings of type "1" apply
                          {
                            if(Config.typedSettingsMode)
                             {
                                 if(currentType != null && currentType.equalsIgnoreCase("1"))
                                      applySetting(s);
                             } else // otherwise only settings not of type "1" apply
                               {
                                  if(currentType == null || !currentType.equalsIgnoreCase("1"))
                                       applySetting(s);
                               }
                          }
                       }  catch(Exception  exception)
                         {  Logger.logError(5, (new StringBuilder("ConfigXML error")).append(exception).toString(), new Object[0]);  }
                    }
            }
      }

 @Override
 public final void endElement(String s, String s1, String s2)
    { elementName = s1.length() > 0 ? s1 : s2; // without namespace processing the name comes as qName
       // These are cleared on every closing tag, so text that arrives after any end tag, even a
       // child's, is not applied to the value.
       currentId = null;
       currentType = null;
       if(elementName != null)
        {  if(elementName.compareToIgnoreCase("EnhancedReportingParameters") == 0)
                 inEnhancedParams = false;
            else  if(elementName.compareToIgnoreCase("settings") == 0)
                     inSettings = false;
                else if(elementName.compareToIgnoreCase("events") == 0)
                        inEvents = false;
         }
       elementName = null;
      }

@Override
public final void startElement(String s, String s1, String s2, Attributes attributes)
    {
       elementName = s1.length() > 0 ? s1 : s2; // without namespace processing the name comes as qName
       if(elementName != null)
        { if(elementName.compareToIgnoreCase("EnhancedReportingParameters") == 0)
             inEnhancedParams = true;
          else if(elementName.compareToIgnoreCase("settings") == 0)
                 inSettings = true;
               else if(elementName.compareToIgnoreCase("events") == 0)
                      inEvents = true;
                else  if(elementName.compareToIgnoreCase("value") == 0)
                       {
                          // A value outside these sections leaves currentId null, so its text is
                          // ignored.
                          if(inEnhancedParams && inSettings && attributes != null)
                           {
                             currentId = attributes.getValue("id");
                             currentType = attributes.getValue("type");
                             // Emptying the buffer keeps the previous value's text from being
                             // prefixed to this one.
                             currentText.setLength(0);
                           }
                       }
         }
   }
   /**
    * Package-private; these assignments match the field defaults, so the handler starts outside
    * every section with no value captured.
    */
   AnalyticsConfigHandler()
   {
     inEnhancedParams = false;
     inSettings = false;
    inEvents = false;
     elementName = null;
     currentId = null;
     currentType = null;
   }
}
