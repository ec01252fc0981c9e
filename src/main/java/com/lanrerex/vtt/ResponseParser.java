/*
 * Parses a server reply held in a byte array with SAX and passes the events to a
 * SaxResponseHandler, which writes the results into the given ServerResponse. parse resets the
 * handler through begin and builds a new parser on each call. Failures are logged instead of
 * thrown.
 */
package com.lanrerex.vtt;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.lanrerex.integration.logging.Logger;

public final class ResponseParser {
    SaxResponseHandler m_handler;// SAX handler that fills the response object
    
    ResponseParser() {
        m_handler = new SaxResponseHandler();
    }
    
    /**
     * Any parse exception is caught and logged, so the response may come back partly filled.
     * xmlLen only decides whether parsing runs; the stream reads the whole xml array.
     */
    final void parse(final byte[] xml, final int xmlLen, final ServerResponse response) {
        m_handler.begin(response);
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            final SAXParser saxParser = factory.newSAXParser();
            final XMLReader reader = saxParser.getXMLReader();
            try {
                // do not resolve external entities in server data
                reader.setFeature("http://xml.org/sax/features/namespaces", true);
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (final Exception ignored) {
                // parser does not support these features
            }
            reader.setContentHandler(m_handler);
            if (0 != xmlLen) {
                final ByteArrayInputStream arrin = new ByteArrayInputStream(xml);
                reader.parse(new InputSource(arrin));
            } else {
                Logger.logError(49, "Server xml length is 0");
            }
        } catch (final Exception e) {
            Logger.logWarning(49, "SAX parser exception");
            Logger.logWarning(49, "expection message: %s", e.getMessage());
        }
    }
}
