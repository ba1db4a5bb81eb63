// Stand-in for the Google Mobile Ads SDK; serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    // The caller has no failure callback, so a request simply never loads.
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false here; the real one turns true once an ad loads.
        return false;
    }

    public void show() {
    }
}
