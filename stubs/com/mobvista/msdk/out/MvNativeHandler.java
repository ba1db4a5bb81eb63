// Stand-in for the MobVista SDK; serves no ads.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdFramesLoaded(List<Frame> frames);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);
    }

    private NativeAdListener listener;

    public static Map<String, Object> getNativeProperties(String unitId) {
        return new HashMap<String, Object>();
    }

    public MvNativeHandler(Map<String, Object> properties, Context context) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    // Always answers "no ad" through onAdLoadError.
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadError("no ad");
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
    }

    public void unregisterView(View view, Campaign campaign) {
    }

    public void release() {
    }
}
