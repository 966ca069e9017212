// Stand-in for the Google Mobile Ads SDK (no registry here serves it, and ad services are not
// rebuilt): loadAd "loads" at once and tells the listener onAdLoaded; show then tells onAdClosed,
// as if the person closed the ad. Nothing is fetched or drawn, so the ad unit id is not used.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener pvclsAdListener = new AdListener() { };
    private boolean pvbooLoaded = false;

    public InterstitialAd(Context vlobjContext) {
    }

    public void setAdUnitId(String vlstrAdUnitId) {
    }

    public void setAdListener(AdListener vlclsAdListener) {
        pvclsAdListener = vlclsAdListener;
    }

    /**
     * No check that an ad unit id was set. The SDK throws IllegalStateException when loadAd comes
     * first.
     */
    public void loadAd(AdRequest vlclsAdRequest) {
        pvbooLoaded = true;
        pvclsAdListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return pvbooLoaded;
    }

    public void show() {
        if (pvbooLoaded) {
            pvbooLoaded = false;
            pvclsAdListener.onAdClosed();
        }
    }
}
