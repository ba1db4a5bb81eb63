// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android;

public interface EvlaraIconAdListener {
    void onLoadSuccess(EvlaraIconAd iconAd);

    void onFailed(EvlaraIconAd iconAd, AdError error);
}
