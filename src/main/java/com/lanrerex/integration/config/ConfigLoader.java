package com.lanrerex.integration.config;

import android.content.Context;
import android.content.res.Resources;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Loads configuration from files if present.
 */
final class ConfigLoader
{
    /**
     * The owner store.
     */
    final ConfigStore owner;
    
    /**
     * The handler for configuration.xml.
     */
    private ConfigXmlHandler handler = null;
    
    /**
     * @param owner
     */
    ConfigLoader(final ConfigStore owner)
    {
        super();
        this.owner = owner;
        handler = new ConfigXmlHandler(owner);
    }

    /**
     * @return the config read from files if any.
     */
    public final ConfigTableGroup getConfig()
    {
        return handler.getConfig();
    }
    
    /**
     * Parse /sdcard/configuration.xml or, if that file is missing, the
     * bundled raw "configuration" resource.
     * @param descriptors the preconfigured slot hash.
     */
    final void load(final Hashtable descriptors)
    {
        InputStream is = null;
        try {
            is = new FileInputStream("/sdcard/configuration.xml");
            SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xr = sp.getXMLReader();
            handler.setDescriptors(descriptors);
            xr.setContentHandler(handler);
            xr.setEntityResolver(handler);
            xr.parse(new InputSource(is));
            is.close();
        } catch (FileNotFoundException e) {
            {
                try {
                    final Context app = CM_App.getInstance().getApplicationContext();
                    final Resources res = app.getResources();
                    final int rid = res.getIdentifier("configuration", "raw", "com.lanrerex.app.vnotes");
                    if (0 != rid) {
                        is = res.openRawResource(rid);
                        final XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                        handler.setDescriptors(descriptors);
                        xr.setContentHandler(handler);
                        xr.setEntityResolver(handler);
                        xr.parse(new InputSource(is));
                        is.close();
                    }
                } catch (FileNotFoundException e1) {
                    // Ignored.
                } catch (Exception e2) {
                    Logger.logError(5, "ConfigXML error" + e2);
                }
            }
        } catch (Exception e) {
            Logger.logError(5, "ConfigXML error" + e);
        }
    }
}
