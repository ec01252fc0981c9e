/*
 * SAX handler that reads the registered element of a registration reply and stores when the next
 * registration is due.
 */
package com.cysario.adlib;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class RegisterHandler extends DefaultHandler {
	final BackgroundLoader loader;			// parent

	
	RegisterHandler(BackgroundLoader bkloader) { 
    	loader = bkloader;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public final void startElement(String namespaceURI,
										String localName, String qName, Attributes atts) { 										

		if (localName.equals("registered")) {
			AppPrefs.setRegisteredNew(loader.context, atts.getValue("new"));
			String str = atts.getValue("ready");
			if (str != null) {
				// The ready value is read as seconds, so "3600" gives an interval of 3,600,000 ms,
				// which is added to the current time. A non-numeric value throws
				// NumberFormatException.
				int nextSession = Integer.parseInt(str) * 1000;
				AppPrefs.setRegistrationInterval(loader.context, nextSession);
				long nextSessionTime = System.currentTimeMillis() + nextSession;
				AppPrefs.setNextRegistrationTime(loader.context, nextSessionTime);
			} else {
				// Without ready, the next registration is set one day (86,400,000 ms) ahead, and
				// the stored interval is left unchanged.
				long nextSessionTime = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
				AppPrefs.setNextRegistrationTime(loader.context, nextSessionTime);
			}
		}
	}
}
