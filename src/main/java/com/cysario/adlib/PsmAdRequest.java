/*
 * Builds an ad request for a ProxyPsmAdServer and handles its result through AdRequestBase
 * overrides. The constructor turns a targeting map into a key:"value" list and takes the ad size
 * from its ADSIZES entry. buildRequestBody combines these with stored ids, device data and
 * placement fields into one brace-wrapped body. A response is decoded to text and loaded into the
 * ad view through the parent, while an error is broadcast and then handed to
 * RequestFailedRunnable.
 */
package com.cysario.adlib;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.GZIPInputStream;

final class PsmAdRequest extends AdRequestBase
{
	final ProxyPsmAdServer server;
	
	String targeting;
	String adWidth = null;
	String adHeight = null;
	
	public PsmAdRequest(final ProxyPsmAdServer proxy,final HashMap map)
	{
		super();
		
		this.server=proxy;
		this.cancelled=false;

		try
		{
			StringBuilder sb = new StringBuilder();
			
			Set<String> keys = map.keySet();
			
			// Entries with null values are skipped and the rest are joined with ", " in the map's
			// iteration order; e.g. {A=1, B=null} gives A:"1".
			for (String key : keys)
			{
				Object value = map.get(key);
				
				if (value != null)
				{
					if (sb.length() > 0)
					{
						sb.append(", ");
					}
					
					sb.append(key);
					sb.append(":\"");
					sb.append(value.toString());
					sb.append("\"");
				}
			}
			
			// An empty list leaves targeting null, so the body gets no target field.
			if (sb.length() > 0)
			{
				this.targeting = sb.toString();
			}
			
			// ADSIZES is also part of the targeting list above; here e.g. "300x250, 320x50" yields
			// width 320 and height 50, and entries without 'x' are skipped.
			if (map.containsKey("ADSIZES"))
			{
				String sizes = (String)map.get("ADSIZES");
				
				String[] array = sizes.split(",");
				
				// every "WxH" entry is parsed; the last one wins
				for (String item : array)
				{
					item = item.trim();
					
					int i = item.indexOf('x');
					
					if (i != -1)
					{
						this.adWidth = item.substring(0,i);
						this.adHeight = item.substring(i+1);
					}
				}
			}
			
		} catch (Exception e)
		{
			AdLog.logException(e);
		}
	}
	
	@Override
	protected final String getRequestName()
	{
		return "AdRequest";
	}

	@Override
	protected final String getBaseUrl()
	{
		return "https://go-dev.adserver.example/";
	}
	
	@Override
	protected final String buildRequestBody()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		
		String ola_id =  AppPrefs.getString(this.server.getContext(),"ola_id","");

		// Falls back to the ads-product-name preference when no ola_id is stored.
		if (ola_id.length() == 0)
		{
			ola_id = AppPrefs.getString(this.server.getContext(),"ads-product-name","");
		}
		
		sb.append("ola_id:\"");
		sb.append(ola_id);
		sb.append("\"");
		
		// mss_id appears only when non-empty; ad_width, ad_height and target likewise appear only
		// when set.
		if (AppPrefs.getMssId(this.server.getContext()).length() > 0)
		{
			sb.append(", mss_id:\"");
			sb.append(AppPrefs.getMssId(this.server.getContext()));
			sb.append("\"");
		}
		
		sb.append(", device_id:\"");
		sb.append(DensityUtil.getDeviceId(this.server.getContext()));
		sb.append("\"");
		
		sb.append(", placement:\"");
		sb.append(this.server.mAdPlacement.getID());
		sb.append("\"");
		
		sb.append(", pubid:\"");
		sb.append(this.server.mAdPlacement.getPubid());
		sb.append("\"");
		
		sb.append(", siteid:\"");
		sb.append(this.server.mAdPlacement.getSiteid());
		sb.append("\"");
		
		sb.append(", screen_width:\"");
		sb.append(DensityUtil.getScreenWidth());
		sb.append("\"");
		
		sb.append(", screen_height:\"");
		sb.append(DensityUtil.getScreenHeight());
		sb.append("\"");
		
		if (this.adWidth != null)
		{
			sb.append(", ad_width:\"");
			sb.append(this.adWidth);
			sb.append("\"");
		}

		if (this.adHeight != null)
		{
			sb.append(", ad_height:\"");
			sb.append(this.adHeight);
			sb.append("\"");
		}
		
		if (this.targeting != null)
		{
			sb.append(", target:[");
			sb.append(this.targeting);
			sb.append("]");
		}
		
		sb.append("}");
		
		return sb.toString();
	}
	
	@Override
	public final boolean processResponse()
	{
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(this.responseBytes);
			
			BufferedReader br;
			InputStream is = bis;
			
			// The gzipped flag decides whether the bytes are unzipped before being read as UTF-8.
			if (this.gzipped)
			{
				is = new GZIPInputStream(bis);
			}
			
			br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			
			this.responseText = ProxyPsmAdServer.readAll(br);
			
			bis.close();
			
			// Loading is posted through the parent view; an empty response loads nothing.
			if (this.responseText != null && this.responseText.length() > 0)
			{
				this.server.mAdViewParent.post(new LoadHtmlRunnable(this));
			}
			
		} catch (Throwable e)
		{
			AdLog.logException(e);
		}
		
		// True is returned even when decoding throws.
		return true;
	}

	@Override
	public final void handleRequestError()
	{
		AdLog.error("AdRequest", "onError (" + this.errorCode + ") " + this.responseText);

		HashMap<String, String> extra = null;
		
		// The response text becomes the broadcast error message only when a response body exists.
		if (this.responseText != null)
		{
			extra = new HashMap<String,String>();
			extra.put("1l-error-message", this.responseText);
		}
		
		this.server.mAdPlacement.sendBroadcast(this.server.getContext(),"com.cysario.adlib.adview.request.failed", extra);
		this.server.mAdViewParent.post(new RequestFailedRunnable(this));
	}
}
