// Stand-in for the Google Mobile Ads SDK's ad type (com.google.ads.Ad); the ad service is not
// rebuilt. It only names what the listeners receive.
package com.google.ads;

public interface Ad {
}
