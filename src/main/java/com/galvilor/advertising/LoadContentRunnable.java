/*
 * Loads ad markup into a PsmAdView. Non-empty content is remembered as _lastContent, gets MRAID
 * injected, and is loaded as UTF-8 HTML. Empty content shows default content only if nothing was
 * loaded before; otherwise the current ad stays and onLoadDataComplete is not called. Any
 * exception sets the load-error flag.
 */
package com.galvilor.advertising;

final class LoadContentRunnable implements Runnable {
    private final PsmAdView adView;
    private final String    content;
// ----------------------------------------------------------------------------------------------------------
    LoadContentRunnable(PsmAdView adView, String content) {
        this.adView = adView;
        this.content = content;
    }
// ----------------------------------------------------------------------------------------------------------
    @Override
    public final void run() 
    {
        try {
            String html = null;
            if (content != null && content.length() > 0) {
                // Content is saved before injection so that a later empty refresh keeps the
                // current ad instead of falling back to the default.
                adView._lastContent = content;
                html = adView.injectMraidIntoHtml(content);
                adView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                adView.onLoadDataComplete();
            } else if (adView._lastContent.equals("")) {
                // load a default "no ad" ad
                adView.loadDefaultContent();
                adView.onLoadDataComplete();
            }
        } 
        catch (Exception ex) {
            // The flag is set before onLoadDataComplete so that completion handling can see the
            // failure.
            adView._isLoadError      = true;
            adView.onLoadDataComplete();
        }
    }
// ----------------------------------------------------------------------------------------------------------
}
