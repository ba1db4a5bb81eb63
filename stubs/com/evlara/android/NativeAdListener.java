// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android;

public interface NativeAdListener {
    void onClick();

    void onImpress();

    void onLoadSuccess(NativeAd nativeAd);

    void onLoadFail(int code, String msg);
}
