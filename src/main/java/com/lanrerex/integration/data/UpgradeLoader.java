/*
 * Parses an upgrade XML string with SAX, feeding it to the one handler created with the loader.
 * That handler and its UpgradeInfo are kept for the loader's lifetime, so repeated parse calls
 * write into the same object that getUpgradeInfo returns.
 */
package com.lanrerex.integration.data;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.lanrerex.integration.diagnostics.DebugLog;

final class UpgradeLoader {
    final UpgradeManager owner;
    private UpgradeXmlHandler handler;

    UpgradeLoader(UpgradeManager upgradeManager) {
        this.owner = upgradeManager;
        this.handler = new UpgradeXmlHandler(this.owner);
    }

    public final UpgradeInfo getUpgradeInfo() {
        return this.handler.getInfo();
    }

    final void parse(String str) {
        if (str == null || str.getBytes() == null) {
            DebugLog.logError(23, "Parse String is null", new Object[0]);
            return;
        }
        try {
            XMLReader xMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            try {
                // External entity loading is switched off where the parser supports it; a parser
                // that rejects these features still parses the string.
                xMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // Parser does not offer these features
            }
            xMLReader.setContentHandler(this.handler);
            // Any parse failure is only logged and leaves whatever fields were set before it.
            xMLReader.parse(new InputSource(new ByteArrayInputStream(str.getBytes())));
        } catch (Exception e) {
            DebugLog.logError(23, "UpgradeXML Error: " + e, new Object[0]);
        }
    }
}
