/*
 * Two-level bitmap cache: an LruCache in memory that evicts the least recently used entries past
 * the byte budget, and PNG files written only by flush. getBitmap falls back to the file and puts
 * a decoded bitmap back into memory, so a bitmap evicted after a flush can still be served.
 */
package com.evlara.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Bitmaps by URL, held in memory up to a byte budget. flush writes the held bitmaps as PNG files
 * under cacheDir/version, and getBitmap reads them back when memory no longer holds them.
 */
public class ImageMemoryCache {

    private final LruCache<String, Bitmap> memoryCache;

    private final File diskDir;

    public ImageMemoryCache(File cacheDir, int version, int size) {
        // Each version is its own subfolder, so a new version starts with no files.
        diskDir = new File(cacheDir, String.valueOf(version));
        memoryCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts bytes, so size is a byte budget; a 7 by 5 ARGB_8888 bitmap counts 140.
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        File file = fileFor(url);
        if(bitmap == null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if(bitmap != null) {
                memoryCache.put(url, bitmap);
            }
        }
        // null when memory holds nothing and the file is missing or fails to decode.
        return bitmap;
    }

    public void putBitmap(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }

    /**
     * Writes each held bitmap that has no file yet. A file is written under a temporary name and
     * then renamed, so getBitmap never decodes a half-written file.
     */
    public synchronized void flush() {
        diskDir.mkdirs();
        // snapshot copies the entries, so puts during the loop don't disturb it.
        for(Map.Entry<String, Bitmap> entry : memoryCache.snapshot().entrySet()) {
            File file = fileFor(entry.getKey());
            if(file.exists()) {
                continue;
            }
            File temp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                // PNG ignores the quality argument, so the files are lossless.
                entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                temp.delete();
                continue;
            }
            temp.renameTo(file);
        }
    }

    // The file name is the hex MD5 of the URL.
    private File fileFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // %032x keeps the leading zeros that BigInteger drops, so every name is 32 hex digits.
            return new File(diskDir, String.format("%032x", new BigInteger(1, digest)) + ".png");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
