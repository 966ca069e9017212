// Stand-in for the Google Mobile Ads SDK (no registry here serves it, and ad services are not
// rebuilt): only the members that MyWebAppActivity calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
