package com.lanrerex.response;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.lanrerex.integration.diagnostics.DebugLog;

public final class XmlParser {
  /**
   * One handler per XmlParser, so each parser instance should serve a single parse.
   */
  PlansXmlParser handler = new PlansXmlParser();

  XmlParser() {
  }

  /**
   * Errors are logged and never thrown, so a failed parse leaves state only partly filled.
   */
  final void parse(final byte[] bytes,
                   final int size,
                   final ParsedResponse state) {
    final SAXParserFactory spf;
    // Parse results are stored into the given response by the handler
    handler.begin(state);
    spf = SAXParserFactory.newInstance();
    try {
      final SAXParser sp;
      final XMLReader xr;
      sp = spf.newSAXParser();
      xr = sp.getXMLReader();
      // Do not resolve external entities
      try {
        // The handler looks tags up by local name, which a parser gives only with namespaces on.
        xr.setFeature("http://xml.org/sax/features/namespaces", true);
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException ignored) {
        // the reader does not support these features
      }
      xr.setContentHandler(handler);
      // An empty input is logged and not parsed, since SAX would fail on an empty document.
      if (size == 0) {
        DebugLog.logError(49, 
                          "Server xml length is 0");
      }
      else {
        final ByteArrayInputStream bais;
        final InputSource src;
        // The whole array is parsed; size is checked only against zero.
        bais = new ByteArrayInputStream(bytes);
        src = new InputSource(bais);
        xr.parse(src);
      }
    }
    catch (Exception e) {
        DebugLog.logWarning(49, "SAX parser exception");
        DebugLog.logWarning(49, "expection message: %s", e.getMessage());
    }
  }

}
