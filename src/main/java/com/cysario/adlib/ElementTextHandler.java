/*
 * SAX handler that buffers character data only while inside an element whose local name is e. On
 * the next end tag it adds that text to the shared static entry list.
 */
package com.cysario.adlib;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ElementTextHandler extends DefaultHandler {

	final EntryListLoader owner;
	private StringBuilder text;

	ElementTextHandler(EntryListLoader outerclass) {
		text = null;
		owner = outerclass;
	}

	public void characters(char ach[], int i, int j) {
		if(text != null)
			text.append(ach, i, j);
	}

	// collects the text of each "e" element, at most 1000 entries
	public void endElement(String s, String s1, String s2) {
		if(text != null)
			if(EntryListLoader.entries.size() < 1000)
				EntryListLoader.entries.add(text.toString());
		// Cleared on every end tag, so text outside e elements is ignored, and an end tag nested
		// inside e ends collection early.
		text = null;
	}

	public void startElement(String s, String s1, String s2,
		Attributes attributes) {
		if(s1.equals("e"))
			text = new StringBuilder();
	}
}
