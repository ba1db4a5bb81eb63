/*
 * Static shortcut that hands an ad image view and its URL to the ImageLoader singleton to display.
 */
package com.evlara.android;

import android.widget.ImageView;

import com.evlara.android.common.image.ImageLoader;

/**
 * Shows ad images through the shared ImageLoader, so ImageLoader.init must have run.
 */
public class NativeAdImageHelper {

    public static void display(ImageView view, String url) {
        ImageLoader.getInstance().display(view, url);
    }
}
