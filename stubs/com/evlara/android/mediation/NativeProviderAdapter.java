// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android.mediation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class NativeProviderAdapter {

    public abstract String getAdapterVersion();

    public abstract String getProviderSdkVersion();

    public void load(Context context, ProviderInfo info) {
    }

    public abstract View createMain(Context context);

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getActionName();

    public abstract void displayIcon(ImageView iconView);

    public abstract void registerActionView(View actionView);

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    protected void providerLoadSuccess() {
    }

    protected void providerLoadFail(int code, String msg) {
    }

    protected void providerOnClicked() {
    }

    protected void providerOnImpress() {
    }
}
