package com.lanrerex.integration.config;

import java.io.StringReader;
import java.util.Hashtable;

import com.lanrerex.integration.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that reads configuration.xml into a ConfigTableGroup.
 */
final class ConfigXmlHandler extends DefaultHandler
{
    /**
     * The owner store.
     */
    final ConfigStore owner;
    
    /**
     * Set if the next value element should be read as an IP.
     */
    private boolean formatIp = false;
    
    /**
     * The last element we got.
     */
    private String currentElement;
    
    /**
     * The most recently seen index.
     */
    private int currentIndex;
    
    /**
     * The config under construction we'll return.
     */
    private ConfigTableGroup config = null;
    
    /**
     * The descriptors table for the static slots we defined.
     */
    private Hashtable descriptors = null;
    
    /**
     * The text collected so far for the current element.
     */
    private final StringBuilder currentText = new StringBuilder();
    
	/**
	 * @param owner
	 */
	ConfigXmlHandler(final ConfigStore owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Decode a string in the format xx.xx.xx.xx
	 * @param str the String to parse.
	 * @return 0 on error, or the int whose low byte is the last xx of str.
	 */
	private static int parseIp(final String str) {
		String[] segments = str.trim().split("\\.");
		int ip = 0;
		if (4 == segments.length) {
			segments[0] = segments[0].trim();
			segments[1] = segments[1].trim();
			segments[2] = segments[2].trim();
			segments[3] = segments[3].trim();
			try {
				ip = Integer.parseInt(segments[0]) << 24;
				ip = ip + (Integer.parseInt(segments[1]) << 16);
				ip = ip + (Integer.parseInt(segments[2]) << 8);
				ip = ip + Integer.parseInt(segments[3]);
			} catch (NumberFormatException e) {
				Logger.logError(5, "NumberFormatException: " + e);
			}
		}
		return ip;
	}
	
    /**
     * @return the config we created.
     */
    public final ConfigTableGroup getConfig()
    {
        return config;
    }
    
    /**
     * Set descriptors and start a new config.
     * @param descriptors
     */
    public final void setDescriptors(final Hashtable descriptors)
    {
        this.descriptors = descriptors;
        config = new ConfigTableGroup(owner);
    }

    /**
     * Resolve every external entity to empty content, so that parsing never
     * loads external resources.
     */
    @Override
    public final InputSource resolveEntity(String publicId, String systemId)
    {
        return new InputSource(new StringReader(""));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void characters(char[] ch, int start, int length)
    {
        if (null == currentElement) {
            return; // Ignore.
        }
        if (null == descriptors) {
            return; // Ignore.
        }
        currentText.append(ch, start, length);
        ch = currentText.toString().toCharArray();
        start = 0;
        length = ch.length;

        // Trim spurious whitespace.
        final int end = start + length;
        int startc = start;
        while (startc < end && (' ' == ch[startc] || '\t' == ch[startc])) {
            startc++;
        }
        int endc = end;
        while (endc > startc && (' ' == ch[endc - 1] || '\t' == ch[endc - 1])) {
            endc--;
        }
        // Construct a string from the trimmed characters.
        final String thisValue = new String(ch, startc, endc - startc);
        if (thisValue.equals("\n")) {
            return;
        }
        final ConfigSlot desc = (ConfigSlot)descriptors.get(currentElement);
        if (null != desc) {
            if (formatIp) {
                final int ipval = parseIp(thisValue);
                config.getTable(desc.table).putValue(desc.key, currentIndex, Integer.toString(ipval));
            } else {
                config.getTable(desc.table).putValue(desc.key, currentIndex, thisValue);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void endDocument()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void endElement(String uri, String localName, String name)
    {
        currentElement = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void startDocument()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void startElement(String uri, String localName, String name,
            Attributes attributes)
    {
        currentElement = name;
        currentText.setLength(0);
        currentIndex = 0;
        formatIp = false;
        if (null != attributes) {
            String fmt = attributes.getValue("format");
            if (null != fmt) {
                if (0 == fmt.compareTo("u.u.u.u")) {
                    formatIp = true;
                }
            }
            String indexValue = attributes.getValue("index");
            if (null != indexValue) {
                try {
                    currentIndex = Integer.parseInt(indexValue);
                } catch (NumberFormatException e) {
                    Logger.logError(5, "NumberFormatException: " + e);
                }
            }
        }
    }
}
