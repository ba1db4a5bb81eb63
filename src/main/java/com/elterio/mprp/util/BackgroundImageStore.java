/*
 * Keeps the chosen background image path and a changed flag in one private preferences file, so
 * both outlive the process; the two values are written separately and nothing here ties them
 * together.
 */
package com.elterio.mprp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored background image path, and whether it changed since the library screen last drew it.
 */
public class BackgroundImageStore {
    private final SharedPreferences prefs;

    public BackgroundImageStore(Context context) {
        prefs = context.getSharedPreferences("BackgroundImageStore", Context.MODE_PRIVATE);
    }

    // null while no background has been chosen
    public String getBackgroundPath() {
        return prefs.getString("backgroundPath", null);
    }

    public void setBackgroundPath(String path) {
        // commit writes synchronously, so the value is stored before this returns.
        prefs.edit().putString("backgroundPath", path).commit();
    }

    public boolean isBackgroundChanged() {
        return prefs.getBoolean("backgroundChanged", false);
    }

    public void setBackgroundChanged(boolean changed) {
        prefs.edit().putBoolean("backgroundChanged", changed).commit();
    }
}
