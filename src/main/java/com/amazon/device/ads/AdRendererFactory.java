/*
 * Picks the renderer class for an ad's creative type. createRenderer builds an MRAID1 or HTML
 * renderer and renders it at once. needsNewRenderer tells whether an existing renderer can be
 * reused for the requested type.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.webkit.WebView;

final class AdRendererFactory {

	public AdRendererFactory() {
	}
	
	public static AdRenderer createRenderer(Ad.AAXCreative adType, Ad ad, AdController adController, WebView webView, Context context) {
	    AdRenderer renderer = null;
	    
	    // Callers must pass MRAID1 or HTML, since any other type leaves renderer null before the
	    // render call.
	    switch (adType)
	    {
	        case MRAID1:
	            renderer = new MraidRenderer(ad, adController, webView, context);
	            break;
	            
	        case HTML:
	            renderer = new HtmlRenderer(ad, adController, webView, context);
	            break;
	    }
	    
	    renderer.render();
	    
	    return renderer;
	}

	/**
	 * Reuse needs a non-null, valid renderer whose exact class matches the type. An unhandled type
	 * leaves requestedRenderer null, so it always reports that a new renderer is needed.
	 */
	public static boolean needsNewRenderer(Ad.AAXCreative adType, AdRenderer renderer) {
	    boolean needsNewRenderer = true;
	    Class<?> requestedRenderer = null;
	    
	    if (renderer != null && renderer.isValid()) {
	        switch (adType)
	        {
	            case MRAID1:
	                requestedRenderer = MraidRenderer.class;
	                break;
	                
	            case HTML:
	                requestedRenderer = HtmlRenderer.class;
	                break;
	        }
	        
	        // Exact class comparison, so a subclass of the matching renderer does not count as a
	        // match.
	        if (renderer.getClass() == requestedRenderer) {
	            needsNewRenderer = false;
	        }
	    }
	    
	    return needsNewRenderer;
	}
}
