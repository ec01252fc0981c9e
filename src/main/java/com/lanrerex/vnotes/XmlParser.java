/*
 * Pairs the vnotes service with a HandsetXmlHandler bound to that service; the handler field is
 * declared as DefaultHandler and is not final.
 */
package com.lanrerex.vnotes;

import org.xml.sax.helpers.DefaultHandler;

public final class XmlParser
{

    final VnotesService database;
    DefaultHandler handler;

    XmlParser(VnotesService mailbox)
    {
        this.database = mailbox;
        this.handler = new HandsetXmlHandler(mailbox);
    }
}
