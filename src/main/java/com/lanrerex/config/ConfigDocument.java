package com.lanrerex.config;

import com.lanrerex.sms2.ParamEntry;
import com.lanrerex.sms2.ParamList;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The changes held in a configuration payload, parsed by ParamList.
 */
public final class ConfigDocument
{
    private final Vector entries = new Vector();

    public final Vector getEntries()
    {
        return entries;
    }

    /**
     * @return the document, or null when the payload does not parse.
     */
    public static ConfigDocument parse(final String payload)
    {
        final ParamList list = ParamList.parse(payload);
        if (list == null) {
            return null;
        }
        final ConfigDocument doc = new ConfigDocument();
        for (Enumeration e = list.getEntries().elements(); e.hasMoreElements();) {
            final ParamEntry p = (ParamEntry) e.nextElement();
            doc.entries.addElement(new ConfigEntry(p.type, p.id, p.index, p.value, p.altValue));
        }
        return doc;
    }
}
