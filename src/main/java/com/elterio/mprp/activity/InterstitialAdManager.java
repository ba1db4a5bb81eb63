/*
 * Holds one process-wide interstitial ad together with two wrap-around counters, for pages and
 * sessions. initialize creates the ad with the unit id from resources only once, and asks for a
 * load whenever none is ready; the listener asks for the next ad each time one is closed. showAd
 * does nothing unless an ad has finished loading. release drops both the ad and the singleton, so
 * the next getInstance starts from zero.
 */
package com.elterio.mprp.activity;

import android.content.Context;

import com.elterio.mprp.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {

    private static InterstitialAdManager instance;
    private InterstitialAd interstitialAd;

    private int pageIndex;     // index is 0 based
    private int pageCount;

    private int sessionIndex;
    private int sessionCount;

    private boolean pageChanged = false;
    private boolean sessionChanged = false;

    public InterstitialAdManager() {
        pageIndex = 0;
        pageCount = 0;

        sessionIndex = 0;
        sessionCount = 0;
    }

    /**
     * Creates the single instance on first use, and again after release.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }


    public void setPageCount(int count) {
        pageCount = count;
    }

    public void setSessionCount(int count) {
        sessionCount = count;
    }

    public void initialize(Context context) {
        // Only the first call builds the ad, so later calls reuse the ad bound to the first
        // context passed in.
        if (interstitialAd == null){
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.admob_inter_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestAd();
                }
            });
        }

        if(!interstitialAd.isLoaded()){
            requestAd();
        }
    }

    public void release(){
        if (interstitialAd != null){
            interstitialAd = null;
        }
        instance = null;
    }

    private void requestAd() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }


    /**
     * The flag is stored even when false. With pageCount 3, successive changed calls give 1, 2, 0,
     * 1; with a count of 0 the index stays where it is.
     */
    public void advancePageIndex(boolean pageChanged) {
        this.pageChanged = pageChanged;

        if (pageChanged && pageCount > 0) {
            if (pageIndex < pageCount - 1){
                pageIndex += 1;
            }else {
                pageIndex = 0; // reset the index back to the "beginning"
            }
        }
    }

    public void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }



    /**
     * Wraps the same way as advancePageIndex: with sessionCount 2 the index goes 1, 0, 1, and a
     * count of 0 leaves it unchanged.
     */
    public void advanceSessionIndex(boolean sessionChanged) {
        this.sessionChanged = sessionChanged;

        if (sessionChanged && sessionCount > 0) {
            if (sessionIndex < sessionCount - 1) {
                sessionIndex += 1;
            } else {
                sessionIndex = 0;
            }
        }
    }


    public int getPageIndex() {
        return pageIndex;
    }


    public boolean isPageChanged() {
        return pageChanged;
    }


    public int getSessionIndex() {
        return sessionIndex;
    }


    public boolean isSessionChanged() {
        return sessionChanged;
    }
}
