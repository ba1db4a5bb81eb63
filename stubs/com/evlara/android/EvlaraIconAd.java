// Stand-in for the Evlara ad SDK; serves no ads.
package com.evlara.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class EvlaraIconAd {

    private EvlaraIconAdListener listener;

    public EvlaraIconAd(Context context, String slotId) {
    }

    // The name is spelled as the callers spell it.
    public void setOnIconLoadListerner(EvlaraIconAdListener listener) {
        this.listener = listener;
    }

    // Always answers "no ad" through onFailed.
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(EvlaraIconAd.this, new AdError());
            }
        });
    }

    public String getIcon() {
        return null;
    }

    public void show() {
    }

    // The name is spelled as the callers spell it.
    public void destory() {
    }
}
