// Stand-in for the AdMarvel SDK's video interstitial screen (com.admarvel.android.ads.AdMarvelVideoActivity).
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelVideoActivity extends Activity {
}
