package com.cysario.adlib;

import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the app's ad config, an XML list of
 * {@code <placement id network pubid siteid rollover reset pause noJoy clickRedirect/>}, into the
 * PlacementManager and announces ACTION_PLACMENTS_AVAILABLE.
 */
final class ConfigFetcher extends DefaultHandler implements Runnable {
	final ConfigLoader loader;
	final String source;

	ConfigFetcher(ConfigLoader loader, String source) {
		this.loader = loader;
		this.source = source;
	}

	public final void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(AdRequestBase.serverUrl(source)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			SAXParserFactory.newInstance().newSAXParser().parse(is, this);
			is.close();
			loader.context.sendBroadcast(new Intent("com.cysario.adlib.ACTION_PLACMENTS_AVAILABLE").setPackage(loader.context.getPackageName()));
		} catch (Exception e) {
			AdLog.logException(e);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (!qName.equals("placement")) return;
		AdPlacement p = new AdPlacement(atts.getValue("id"), atts.getValue("network"), atts.getValue("pubid"),
				atts.getValue("siteid"), atts.getValue("rollover"));
		p.reset = atts.getValue("reset");
		if (atts.getValue("pause") != null) p.pauseDuration = Long.parseLong(atts.getValue("pause")) * 1000;
		p.noJoyText = atts.getValue("noJoy");
		p.clickRedirect = "true".equals(atts.getValue("clickRedirect"));
		PlacementManager.getInstance().add(p);
	}
}
