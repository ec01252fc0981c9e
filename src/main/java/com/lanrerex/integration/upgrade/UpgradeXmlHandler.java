/*
 * SAX content handler that fills a single UpgradeInfo with the text of six named elements as the
 * upgrade XML is parsed; getInfo returns that same object, and version labels stay strings until
 * parseVersions runs.
 */
package com.lanrerex.integration.upgrade;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class UpgradeXmlHandler extends DefaultHandler {
    final UpgradeManager manager;
    private UpgradeInfo info = null;
    private String currentElement = null;
    private StringBuffer textBuffer = null;

    UpgradeXmlHandler(UpgradeManager upgradeManager) {
        manager=upgradeManager;
        currentElement = null;
        info = new UpgradeInfo();

        textBuffer = new StringBuffer();
    }

    public final UpgradeInfo getInfo() {
        return info;
    }

    @Override
    public final void startDocument() {
    }

    @Override
    public final void endDocument() {
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // Each new element restarts the text buffer, so a value never carries text from an earlier
        // element.
        currentElement = localName;
        textBuffer = new StringBuffer();
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName) {
        // Only an element with no child elements is recorded: a child's end sets currentElement to
        // null, so the parent's end matches nothing. Names are compared by local name, and unknown
        // elements are skipped.
        if (currentElement != null) {
            if (currentElement.compareTo("VersionLabel") == 0) {
                info.versionLabel = new String(textBuffer);
            } else if (currentElement.compareTo("MandatedVersionLabel") == 0) {
                info.mandatedVersionLabel = new String(textBuffer);
            } else if (currentElement.compareTo("VersionText") == 0) {
                info.versionText = new String(textBuffer);
            } else if (currentElement.compareTo("MandatedText") == 0) {
                info.mandatedText = new String(textBuffer);
            } else if (currentElement.compareTo("BuildType") == 0) {
                info.buildType = new String(textBuffer);
            } else if (currentElement.compareTo("UpdateListText") == 0) {
                info.updateListText = new String(textBuffer);
            }
        }
        currentElement = null;
    }

    @Override
    public final void characters(char[] ch, int start, int length) {

        String value = new String(ch, start, length);

        textBuffer.append(value);
    }
}
