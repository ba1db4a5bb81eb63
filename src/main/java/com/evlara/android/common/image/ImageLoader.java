/*
 * Singleton, created on first getInstance through the holder idiom, that serves bitmaps from a
 * memory cache and falls back to a downloader on a miss. init must run before display or download,
 * because both use the cache, downloader and handler that init creates. display puts each
 * downloaded bitmap into the cache and flushes it. download passes cache misses straight to the
 * downloader.
 */
package com.evlara.android.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evlara.android.ImageDownloader;
import com.evlara.android.ImageMemoryCache;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();


    public static boolean DEBUG = false;
    private ImageMemoryCache imageCache;

    private ImageDownloader downloader;

    private Handler mHandler;

    private static class InstanceHolder {
        private static ImageLoader INSTANCE = new ImageLoader();
    }

    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * A null view or an empty URL is ignored. On a cache hit the view is set on the calling
     * thread. On a miss the view is set later through the main-looper handler.
     */
    public void display(final ImageView view, String url) {
        if(view == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = imageCache.getBitmap(url);
        if(bitmap != null) {

            view.setImageBitmap(bitmap);
        } else {


            downloader.download(url, new ImageLoadListener() {
                @Override
                public void onImageLoaded(final String url,final Bitmap bitmap) {
                    // Posting to the main looper keeps the view update on the UI thread, whatever
                    // thread the downloader calls back on.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                    // Caching runs on the callback thread, outside the posted runnable, so it can
                    // finish before the view shows the bitmap.
                    imageCache.putBitmap(url, bitmap);
                    imageCache.flush();
                }
            });
        }
    }

    public void download(final String url, final ImageLoadListener listener) {
        Bitmap bitmap = imageCache.getBitmap(url);
        // A cache hit with a null listener does not return here; it falls through to the
        // downloader.
        if(bitmap != null && listener != null) {
            listener.onImageLoaded(url,bitmap);
            return;
        }

        downloader.download(url, listener);

    }

    /**
     * Each member is built only while it is null, so a later call with a different config changes
     * nothing.
     */
    public void init(ImageLoaderConfig config) {
        if(imageCache == null) {
            imageCache = new ImageMemoryCache(config.cacheDir, config.cacheVersion, config.cacheSize);
        }
        if(downloader == null) {
            downloader = ImageDownloader.getInstance();
        }
        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

}
