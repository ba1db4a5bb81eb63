// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlara.android.mediation.ProviderInfo;

public class InterstitialAd {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    // Always answers "no ad" through onLoadFail.
    public void load(ProviderInfo info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFail(0, "no ad");
            }
        });
    }

    public void show() {
    }

    public void destroy() {
    }
}
