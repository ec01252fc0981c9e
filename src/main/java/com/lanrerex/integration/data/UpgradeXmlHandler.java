/*
 * Collects element text from an upgrade XML document into an UpgradeInfo. Each start tag records
 * the element name and starts a fresh text buffer, characters appends to it, and the end tag
 * copies the buffer into the matching field.
 */
package com.lanrerex.integration.data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class UpgradeXmlHandler extends DefaultHandler {
    final UpgradeManager owner;
    private String currentElement = null;
    private UpgradeInfo info = new UpgradeInfo();
    private StringBuffer text = new StringBuffer();

    UpgradeXmlHandler(UpgradeManager upgradeManager) {
        this.owner = upgradeManager;
    }

    public final UpgradeInfo getInfo() {
        return this.info;
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        // characters can be called several times for one element, so pieces are appended rather
        // than assigned.
        this.text.append(new String(ch, start, length));
    }

    @Override
    public final void endDocument() {
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // Only five element names are stored, matched exactly and case-sensitively; text of any
        // other element is dropped.
        if (this.currentElement != null) {
            if (this.currentElement.compareTo("VersionLabel") == 0) {
                this.info.versionLabel = new String(this.text);
            } else if (this.currentElement.compareTo("MandatedVersionLabel") == 0) {
                this.info.mandatedVersionLabel = new String(this.text);
            } else if (this.currentElement.compareTo("VersionText") == 0) {
                this.info.versionText = new String(this.text);
            } else if (this.currentElement.compareTo("MandatedText") == 0) {
                this.info.mandatedText = new String(this.text);
            } else if (this.currentElement.compareTo("BuildType") == 0) {
                this.info.buildType = new String(this.text);
            }
        }
        // Clearing the name makes the closing tag of an enclosing element store nothing, so in
        // <Root><VersionLabel>1.2</VersionLabel></Root> only the inner end tag writes.
        this.currentElement = null;
    }

    @Override
    public final void startDocument() {
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        this.currentElement = localName;
        this.text = new StringBuffer();
    }
}
