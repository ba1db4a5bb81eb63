// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android;

public interface InterstitialAdListener {
    void onLoadSuccess();

    void onClick();

    void onLoadFail(int code, String msg);

    void onClose();

    void onShowSuccess();
}
