// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android.mediation;

import android.content.Context;

public abstract class InterstitialProviderAdapter {

    public abstract String getAdapterVersion();

    public abstract String getProviderSdkVersion();

    public void load(Context context, ProviderInfo info) {
    }

    public abstract void show();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    protected void providerLoadSuccess() {
    }

    protected void providerLoadFail(int code, String msg) {
    }

    protected void providerOnClicked() {
    }

    protected void providerOnClose() {
    }

    protected void providerShowSuccess() {
    }
}
