/*
 * Callback handing back a loaded bitmap together with its source URL.
 */
package com.evlara.android.common.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    public void onImageLoaded(String url,Bitmap bitmap);
}
