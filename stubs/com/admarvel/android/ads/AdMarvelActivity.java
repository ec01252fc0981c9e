// Stand-in for the AdMarvel SDK's interstitial screen (com.admarvel.android.ads.AdMarvelActivity).
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
