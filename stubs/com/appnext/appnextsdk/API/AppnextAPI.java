// Stand-in for the Appnext SDK; serves no ads.
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AppnextAPI {

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    private AppnextAdListener listener;

    public AppnextAPI(Context context, String placementId) {
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    // Always answers "no ad" through onError.
    public void loadAds(AppnextAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("no ad");
            }
        });
    }

    public void adClicked(AppnextAd ad) {
    }

    public void adImpression(AppnextAd ad) {
    }

    public void finish() {
    }
}
