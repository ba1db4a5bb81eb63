/*
 * Adapts the SDK's NativeAd to the mediation layer's native provider. load creates the ad and
 * forwards its click, impression, load-success and load-failure events to the base class. The
 * title, description, action name and image views all read from that ad, so they belong between
 * load and destroy. Pause, resume and destroy pass lifecycle calls on to the ad, and destroy then
 * drops the reference.
 */
package com.evlara.android.internalads.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlara.android.NativeAd;
import com.evlara.android.NativeAdImageHelper;
import com.evlara.android.NativeAdListener;
import com.evlara.android.common.image.ImageLoader;
import com.evlara.android.mediation.NativeProviderAdapter;
import com.evlara.android.mediation.ProviderInfo;

public class InternalNativeAdAdapter extends NativeProviderAdapter {

    @Override
    public String getAdapterVersion() {
        return "1.4.2";
    }

    @Override
    public String getProviderSdkVersion() {
        return "1.4.2";
    }

    /**
     * Set by load and cleared by destroy; the other methods use it without a null check.
     */
    private NativeAd nativeAd;

    @Override
    public void load(Context context, ProviderInfo info) {
        super.load(context, info);
        nativeAd = new NativeAd(context);
        // The listener translates each NativeAd event into the base class's provider callback of
        // the same kind.
        nativeAd.setListener(new NativeAdListener() {
            @Override
            public void onClick() {
                providerOnClicked();
            }
            @Override
            public void onImpress() {
                providerOnImpress();
            }
            @Override
            public void onLoadSuccess(NativeAd nativeAd) {
                providerLoadSuccess();
            }

            @Override
            public void onLoadFail(int code, String msg) {
                providerLoadFail(code, msg);
            }


        });
        nativeAd.load(info);
    }


    @Override
    public View createMain(Context context) {
        // Match-parent FrameLayout params let the main image fill a frame-style container.
        ViewGroup.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView view = new ImageView(context);
        view.setLayoutParams(p);
        // The main image is loaded through NativeAdImageHelper, while the icon uses the shared
        // ImageLoader.
        NativeAdImageHelper.display(view, nativeAd.getMainImage().getUrl());
        return view;
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public String getDescription() {
        return nativeAd.getDescription();
    }

    @Override
    public String getActionName() {
        return nativeAd.getActionName();
    }

    @Override
    public void displayIcon(ImageView iconView) {
        NativeAd.NativeAdImage nativeAdImage = nativeAd.getIcon();
        // ImageLoader must already have had init called. Its display method ignores a null view or
        // an empty URL, and otherwise serves a cached bitmap or downloads one.
        ImageLoader.getInstance().display(iconView, nativeAdImage.getUrl());
    }

    @Override
    public void registerActionView(View actionView) {
        // Registering the view lets the ad itself handle taps on the action view, which reach the
        // base class as click events.
        nativeAd.registerActionView(actionView);

    }

    @Override
    public void pause() {
        nativeAd.onPause();
    }

    @Override
    public void resume() {
        nativeAd.onResume();
    }

    @Override
    public void destroy() {
        nativeAd.onDestroy();
        // After the reference is cleared, load has to run again before any other method uses the
        // ad.
        nativeAd = null;
    }
}
