/*
 * Wraps the CysaRio AdView as an AdBanner for an activity. The constructor does all setup in
 * order: diagnostics for debuggable apps, the product name chosen from the build type, the
 * listener adapter, a centered full-width layout, a background color from a style, a transparent
 * separator, and finally starting activity notification and resuming. Later, onStart and onStop
 * pair AdView.startActivity with AdView.stopActivity, while pause and resume defer to the
 * superclass. Ad events reach mListener through AdViewListenerAdapter.
 */
package com.dallenia.app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrerex.app.customui.AdBanner;
import com.lanrerex.app.customui.AdListener2;
import com.lanrerex.app.customui.LocationListener;
import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.build.Config;
import com.lanrerex.integration.logging.Logger;
import com.cysario.adlib.AdView;

/**
 * Adapts the CysaRio AdView to AdBanner. stopLoading does nothing, and isRefreshing and isReady
 * always return false.
 */
public class SM_CysaRioAdView extends AdView implements AdBanner {
    /**
     * The activity given to the constructor; used for resources, styled attributes and the static
     * start and stop calls.
     */
    private Activity mActivity;
    /**
     * Package-visible so AdViewListenerAdapter can invoke it; null until setAdListener is called.
     */
    AdListener2 mListener;

    public void stopLoading() {
    }

    private int getBackgroundColorFromStyle(int resId) {
        Resources resources = mActivity.getResources();
        // Default used when the style has no background attribute or the style resource is not
        // found, so a color is always returned.
        int backgroundColor = resources.getColor(R.color.form_background);

        try {
            int[] attrIds = { android.R.attr.background };
            TypedArray a = mActivity.obtainStyledAttributes(resId, attrIds);
            backgroundColor = a.getColor(0, backgroundColor);
            // Returns the TypedArray for reuse once the color has been read.
            a.recycle();
        } catch (Resources.NotFoundException e) {
            // ignore...
        }
        return backgroundColor;
    }

    public boolean isRefreshing() {
        return false;
    }

    public SM_CysaRioAdView(Activity a) {
        super(a);
        Logger.logInfo(6, "Creating SM_CysaRioAdView instance");
        mActivity = a;
        
        // Diagnostics are turned on only when the app is debuggable.
        if (VnoteUtils.isDebuggable((Context) a))
            AdView.enableDiagnostics();

        // Must run before the listener and layout setup so the library knows the product name for
        // this build.
        AdView.setProductInfo(mActivity, getProductName());

        // Set the listener
        setListener(new AdViewListenerAdapter(this));

        // Full parent width and content height, centered in a RelativeLayout parent.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        //show in the center of the parent
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        setLayoutParams(params);

        setVisibility(View.VISIBLE);

        // Set default CysaRio properties for banner ads
        int backgroundColor = getBackgroundColorFromStyle(R.style.formBackground);
        setBackgroundColor(backgroundColor);

        setLineSeparatorColor(Color.TRANSPARENT);

        setPlacementId(null);

        // Start the activity notification
        AdView.startActivity(a);
        // Notification is started here as well as in onStart, and the view resumes immediately
        // after construction.
        resume();
    }

    // maps the build type code to the CysaRio product name
    private String getProductName() {
        String productName;
        // Codes 2, 4 and 5 each select a name, and any other code, for example 3, falls back to
        // the same name as 2.
        switch (Config.buildType) {
            case 2:
                productName = "visualvoicesprint";
                break;
            case 4:
                productName = "visualvoiceboost";
                break;
            case 5:
                productName = "visualvoicevirgin";
                break;
            default:
                productName = "visualvoicesprint";
                break;

        }
        return productName;
    }

    public boolean isReady() {
        return false;
    }

    @Override
    public void loadAd(LocationListener request) {
    	 // A null request leaves visibility unchanged; no ad request is made here, only visibility
    	 // is set.
    	 if (request != null) {
             ((AdView)this).setVisibility(View.VISIBLE);
         }
    }

    @Override
    public void destroy() {
        // The view is hidden before the superclass destroy runs.
        setVisibility(View.GONE);
        super.destroy();
        
    }
    
    @Override
    public void onStart() {
        // Start the activity notification
        AdView.startActivity(mActivity);

    }

    @Override
    public void onStop() {
        // Pairs with the AdView.startActivity calls in onStart and the constructor.
        AdView.stopActivity(mActivity);
    }

    @Override
    public void pause() {
        super.pause();

    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void setAdListener(AdListener2 a) {
        mListener = a;
    }
    
    /**
     * Codes 10013, 10014 and 10015 map to 3, and every other code maps to 4; for example, 10014
     * gives 3 and 500 gives 4.
     */
    static int mapErrorCode(int errCode) {
        int wErrCode;

        switch (errCode) {

        case 10013:
        case 10014:
        case 10015:
            wErrCode = 3;
            break;

        default:
            wErrCode = 4;
            break;
        }

        return wErrCode;
    }
}
