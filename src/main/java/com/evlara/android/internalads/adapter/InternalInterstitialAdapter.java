/*
 * Bridges the SDK's own InterstitialAd into the mediation layer as a provider adapter. load
 * creates a new ad and attaches one shared listener. That listener forwards load success, load
 * failure, click, close and show events to the base class's provider callbacks. show and destroy
 * only act once load has set the ad.
 */
package com.evlara.android.internalads.adapter;

import android.content.Context;

import com.evlara.android.InterstitialAd;
import com.evlara.android.InterstitialAdListener;
import com.evlara.android.mediation.InterstitialProviderAdapter;
import com.evlara.android.mediation.ProviderInfo;

public class InternalInterstitialAdapter extends InterstitialProviderAdapter{
    @Override
    public String getAdapterVersion() {
        return "1.4.2";
    }

    @Override
    public String getProviderSdkVersion() {
        return "1.4.2";
    }

    /**
     * Null until load runs; show and destroy skip their work while it is null.
     */
    private InterstitialAd interstitialAd;
    @Override
    public void load(Context context, ProviderInfo info) {
        // The base class load runs before the ad is created and starts loading.
        super.load(context, info);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setListener(listener);
        interstitialAd.load(info);
    }

    @Override
    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /**
     * Pause and resume do nothing for this ad type.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * This field is initialised when the adapter is constructed, so it exists before load attaches
     * it. Each callback maps one ad event onto the matching base-class provider method.
     */
    private InterstitialAdListener listener = new InterstitialAdListener() {
        @Override
        public void onLoadSuccess() {
            providerLoadSuccess();
        }

        @Override
        public void onClick() {
            providerOnClicked();
        }

        @Override
        public void onLoadFail(int code, String msg) {
            providerLoadFail(code,msg);
        }

        @Override
        public void onClose() {
            providerOnClose();
        }

        @Override
        public void onShowSuccess() {
            providerShowSuccess();
        }
    };
}
