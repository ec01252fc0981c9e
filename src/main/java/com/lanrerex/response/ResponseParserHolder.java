package com.lanrerex.response;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the SAX handler for XML responses from the ReST server.
 */
public final class ResponseParserHolder
{
	// Handler object for the ReST server responses
    DefaultHandler handler;

    final VttService session;

    ResponseParserHolder (VttService _session)
    {
        session = _session;
        // Every holder creates its own handler, bound to the given session.
        handler = new XmlResponseHandler (session);
    }
}
