// Stand-in for the Google Mobile Ads SDK; serves no ads.
package com.google.android.gms.ads;

/**
 * Only onAdClosed is here; the real AdListener also has load and failure callbacks.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
