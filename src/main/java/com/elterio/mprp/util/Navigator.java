/*
 * Static helpers that start or finish activities; callers pass the current activity, and exit and
 * navigateBack both only finish it.
 */
package com.elterio.mprp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.elterio.mprp.activity.LibraryActivity;

/**
 * Screen changes shared by the activities.
 */
public class Navigator {

    /**
     * Starts the given activity class with a plain explicit intent.
     */
    public static void openActivity(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /**
     * Opens the system's audio effect panel for the given audio session of this package.
     */
    public static void openEqualizer(Activity activity, int audioSessionId) {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        // The package name tells the effect panel which app owns the session.
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity.getPackageName());
        activity.startActivity(intent);
    }

    public static void exit(Activity activity) {
        activity.finish();
    }

    public static void navigateBack(Activity activity) {
        activity.finish();
    }

    /**
     * Brings the library screen back to the front, closing the screens above it.
     */
    public static void navigateHome(Context context) {
        Intent intent = new Intent(context, LibraryActivity.class);
        // CLEAR_TOP finishes any screens above an existing library screen, and SINGLE_TOP lets
        // that instance take the intent rather than being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
