/*
 * Pulls the text found inside Handset elements out of an XML document during a SAX parse and hands
 * it to the owning service's addLine. startElement sets a flag when a Handset tag opens,
 * characters forwards text only while the flag is set, and endElement clears it; tag names are
 * matched ignoring case.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class HandsetXmlHandler extends DefaultHandler
{
    final VnotesService owner;
    boolean inHandset = false;
    
    protected HandsetXmlHandler(VnotesService owner)
    {
        this.owner = owner;
    }

    @Override
    public final void characters(char[] ch, int start, int length)
    {
        String chars = new String(ch, start, length);
        
        DebugLog.logInfo(28, "chars: " + chars);
        
        if (inHandset)
        {
            // SAX may split one text run across several characters calls, so one run can reach
            // addLine in more than one piece.
            owner.addLine(chars);
        }
    }
    
    @Override
    public final void endElement(String uri, String name, String elementName)
    {
        DebugLog.logInfo(28, "End Tag: " + name);
        // Here name is the SAX local name, the same value that startElement tests.
        if (name.compareToIgnoreCase("Handset") == 0)
        {
            inHandset = false;
        }
    }
    
    @Override
    public final void startElement(
            String uri, String localName, String elementName, Attributes attributes)
    {
        DebugLog.logInfo(28, "Start Tag: " + localName);

        if (localName.compareToIgnoreCase("Handset") == 0)
        {
            inHandset = true;
        }
    }
}
