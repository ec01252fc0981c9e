package com.lanrerex.vtt;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the SAX content handler that fills a VttService from a server response.
 */
final class ServerXmlHandler {

  final DefaultHandler contentHandler;

  ServerXmlHandler (VttService service) {

    contentHandler = new XmlResponseHandler (service);
  }
}
