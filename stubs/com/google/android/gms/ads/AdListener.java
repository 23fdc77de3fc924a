// Stand-in for the Google Mobile Ads SDK's AdListener: the base class for ad event callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
