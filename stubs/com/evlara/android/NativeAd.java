// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evlara.android.mediation.ProviderInfo;

public class NativeAd {

    public static class NativeAdImage {

        public String getUrl() {
            return null;
        }
    }

    private NativeAdListener listener;

    public NativeAd(Context context) {
    }

    public void setListener(NativeAdListener listener) {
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

    public NativeAdImage getMainImage() {
        return null;
    }

    public NativeAdImage getIcon() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getActionName() {
        return null;
    }

    public void registerActionView(View view) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
