/*
 * Runnable for the sleep timer that, from whatever thread runs it, hands quitting playback and
 * finishing the activity to the UI thread.
 */
package com.elterio.mprp.util;

import android.app.Activity;

import com.elterio.mprp.MusicPlayer;

/**
 * The sleep timer's task. It runs on the scheduler's thread and quits playback on the UI thread,
 * as the drawer's Quit item does.
 */
public class TimerTask implements Runnable {
    private final Activity activity;

    public TimerTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Playback is quit before finish, so the player stops even though the activity
                // closes.
                MusicPlayer.quit(activity);
                activity.finish();
            }
        });
    }
}
