// Stand-in for the Facebook Audience Network SDK; serves no ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    // Sets the listener.
    public void a(Listener listener) {
        this.listener = listener;
    }

    // Loads: always answers "no ad" through onAdError.
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdError(new AdError());
            }
        });
    }

    // Number of ads loaded.
    public int b() {
        return 0;
    }

    // Next loaded ad.
    public NativeAd c() {
        return null;
    }
}
