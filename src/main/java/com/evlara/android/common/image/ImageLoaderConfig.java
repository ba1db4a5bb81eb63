/*
 * Public fields that the caller fills in before passing the object to ImageLoader.init.
 */
package com.evlara.android.common.image;

import java.io.File;

/**
 * Settings read once by ImageLoader.init.
 */
public class ImageLoaderConfig {
    // Parent folder of the disk copies; each cacheVersion gets its own subfolder.
    public File cacheDir;
    public int cacheVersion;
    // Memory budget in bytes, counted as the bitmaps' byte counts.
    public int cacheSize;
}
