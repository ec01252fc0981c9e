package com.lanrerex.integration.upgrade;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.lanrerex.integration.logging.Logger;

/**
 * Parses the upgrade XML into one UpgradeInfo. The handler is created once, so repeated parses
 * write into the same object, and fields missing from a later document keep their earlier values.
 */
final class UpgradeXmlParser {
    final UpgradeManager manager;
    private UpgradeXmlHandler xmlHandler;

    UpgradeXmlParser(UpgradeManager upgradeManager) {
        manager=upgradeManager;
        xmlHandler = new UpgradeXmlHandler(upgradeManager);
    }

    public final UpgradeInfo getInfo() {
        return xmlHandler.getInfo();
    }

    final void parse(String str) {
        // Null input is logged and leaves the info unchanged.
        if (str == null || str.getBytes() == null) {
            Logger.logError(23,
                "Parse String is null");
        } else {
            try {

                // Get a SAXParser from the SAXPArserFactory.
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Element names are read as local names, which only a namespace-aware parser gives.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();

                // Get the XMLReader of the SAXParser we created.
                XMLReader xr = sp.getXMLReader();
                // Do not resolve external entities
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Create a new ContentHandler and apply it to the XML-Reader
                xr.setContentHandler(xmlHandler);
                // Create a new InputSource reading the string's bytes.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(str.getBytes());
                InputSource input = new InputSource(inputStream);
                // Parse the XML-InputSource.
                xr.parse(input);

            } catch (Exception e) {
                // A parse error is only logged; fields read before the error stay set.
                Logger.logError(23,
                    "UpgradeXML Error: " + e);
            }
        }
    }
}
