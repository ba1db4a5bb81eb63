/*
 * Fetches an image URL on one of three pool threads, decodes it, and passes the bitmap with its
 * URL to the listener; fetch owns the connection and stream and releases both whatever happens.
 */
package com.evlara.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evlara.android.common.image.ImageLoadListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that fetches images on background threads. The listener is called on
 * the download thread, and only when a bitmap was decoded; a failed download calls nothing.
 */
public class ImageDownloader {

    /**
     * Used for both connect and read, so a stalled server gives up after 15 s per phase.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * At most three downloads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * The holder class is initialised at the first getInstance call, giving lazy, thread-safe
     * creation through class initialisation.
     */
    private static class InstanceHolder {
        private static ImageDownloader INSTANCE = new ImageDownloader();
    }

    private ImageDownloader() {

    }

    public static ImageDownloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * With a null listener nothing would receive the bitmap, so nothing is fetched.
     */
    public void download(final String url, final ImageLoadListener listener) {
        if(listener == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = fetch(url);
                if(bitmap != null) {
                    listener.onImageLoaded(url, bitmap);
                }
            }
        });
    }

    private Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            in = connection.getInputStream();
            // decodeStream returns null for data that is no image, which download treats like a
            // failed fetch.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // the bitmap, if any, is already decoded
                }
            }
            // disconnect runs after the stream is closed, releasing the connection even when
            // reading failed.
            if(connection != null) {
                connection.disconnect();
            }
        }
    }
}
