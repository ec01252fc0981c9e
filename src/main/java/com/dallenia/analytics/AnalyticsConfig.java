/*
 * Holds the analytics settings and event definitions and fills them from XML. loadConfig parses an
 * analytics.xml file from external storage with a SAX reader driven by AnalyticsConfigHandler,
 * which writes straight into the shared AnalyticsManager.engine config. When that file is absent
 * and the bundled-config feature is on, buildConfigXml rebuilds XML text from the packaged
 * R.xml.analytics resource, and the same handler parses it. readAttributes supports that rebuild,
 * and addEvent is what the handler calls for each event entry.
 */
package com.dallenia.analytics;

import android.content.res.XmlResourceParser;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.build.Features;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class AnalyticsConfig
{
    int sendDataInterval;
    String serverUrl;
    boolean loggingEnabled;
    Hashtable<String, EventDefinition> events;

    /**
     * Copies every attribute of the current start tag into a name-to-value map. getAttributeCount
     * returns -1 when the parser is not on a start tag, and that case is thrown as an exception
     * rather than returned as an empty map. An element with no attributes gives an empty map.
     */
    private static Map readAttributes(XmlPullParser xmlpullparser)
        throws Exception
    {
        int count = xmlpullparser.getAttributeCount();
        if(count == -1)
            throw new Exception("Attributes missing");
        HashMap hashmap = new HashMap(count);
        int i = 0;
        do
        {
            if(i >= count)
                break;
            String s = xmlpullparser.getAttributeName(i);
            String s1 = xmlpullparser.getAttributeValue(i);
            hashmap.put(s, s1);
            i++;
        } while(true);
        return ((Map) (hashmap));
    }

    /**
     * Only a FileNotFoundException from opening the storage file triggers the fallback. Any other
     * failure, including a parse error in a file that exists, is logged, and the bundled resource
     * is not tried. Settings the handler applied before such an error stay in the config.
     */
    static void loadConfig()
    {
        AnalyticsConfigHandler handler = new AnalyticsConfigHandler();
        try
        {
            FileInputStream fileinputstream = new FileInputStream("/sdcard/analytics.xml");
            XMLReader xmlreader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // the file lives on shared storage, so external entities are not resolved
            try
            {
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch(SAXException saxexception)
            {
                // parser does not support these features
            }
            // The handler must point at the target config before parsing, because its callbacks
            // write into that object directly.
            handler.setConfig(AnalyticsManager.engine);
            xmlreader.setContentHandler(handler);
            xmlreader.parse(new InputSource(fileinputstream));
            fileinputstream.close();
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            // no file on storage: fall back to the bundled resource
            if(Features.bundledAnalyticsConfig)
            {
                try
                {
                    String s = buildConfigXml();
                    InputStream inputstream = new ByteArrayInputStream(s.getBytes());
                    XMLReader xmlreader1 = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    handler.setConfig(AnalyticsManager.engine);
                    xmlreader1.setContentHandler(handler);
                    xmlreader1.parse(new InputSource(inputstream));
                    inputstream.close();
                }
                catch(FileNotFoundException filenotfoundexception1)
                {
                }
                catch(Exception exception1)
                {
                    Logger.logError(5, (new StringBuilder("ConfigXML error")).append(exception1).toString(), new Object[0]);
                }
            }
        }
        catch(Exception exception)
        {
            Logger.logError(5, (new StringBuilder("ConfigXML error")).append(exception).toString(), new Object[0]);
        }
    }

    /**
     * Turns the compiled XML resource back into XML text by walking pull events. A start tag
     * becomes "<name", then its attributes, then ">"; an end tag becomes "</name>"; text is copied
     * as returned. For example, a value element with id SendDataInterval and text 600 comes out as
     * <value id="SendDataInterval">600</value>. Attribute order follows the HashMap and may differ
     * from the resource.
     */
    static String buildConfigXml()
        throws IOException, XmlPullParserException
    {
        StringBuilder stringbuilder;
        XmlResourceParser xmlpullparser;
        stringbuilder = new StringBuilder();
        xmlpullparser = CM_App.getInstance().getApplicationContext().getResources().getXml(R.xml.analytics);
        // Advances once before the first getEventType; the loop then runs until END_DOCUMENT (1).
        xmlpullparser.next();
        for(int i = xmlpullparser.getEventType(); i != 1; i = xmlpullparser.next())
        {
            switch(i)
            {
            case 2: // START_TAG
                stringbuilder.append("<").append(xmlpullparser.getName());
                try
                {
                    Map map = readAttributes(xmlpullparser);
                    if(!map.isEmpty())
                    {
                        StringBuilder stringbuilder1 = new StringBuilder();
                        String s;
                        for(Iterator iterator = map.keySet().iterator(); iterator.hasNext(); stringbuilder1.append(" ").append(s).append("=\"").append((String)map.get(s)).append("\""))
                            s = (String)iterator.next();

                        stringbuilder.append(stringbuilder1.toString());
                    }
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                stringbuilder.append(">");
                break;

            case 3: // END_TAG
                stringbuilder.append("</").append(xmlpullparser.getName()).append(">");
                break;

            case 0: // START_DOCUMENT
                stringbuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
                break;

            default:
                if(i == 4) // TEXT
                    stringbuilder.append(xmlpullparser.getText());
                break;
            }
        }
        return stringbuilder.toString();
    }

    /**
     * Registers an event under id s, with type s1 and the comma-separated parameter list s2.
     * StringTokenizer drops empty pieces, so "a,,b" yields params a and b, and an empty list gives
     * a definition with no params. A second call with the same id replaces the earlier definition
     * in the Hashtable.
     */
    public final void addEvent(String s, String s1, String s2)
    {
        EventDefinition eventdefinition = new EventDefinition(s1);
        StringTokenizer stringtokenizer = new StringTokenizer(s2, ",");
        String s3;
        for(; stringtokenizer.hasMoreTokens(); eventdefinition.addParam(s3))
            s3 = stringtokenizer.nextToken();

        events.put(s, eventdefinition);
    }

    public AnalyticsConfig()
    {
        // These defaults stay until the XML supplies SendDataInterval, AnalyticsServerURL or
        // EnableAllAnalyticsLogging.
        sendDataInterval = 43200;
        serverUrl = null;
        loggingEnabled = false;
        events = null;
        events = new Hashtable();
    }
}
