/*
 * Application that connects the music player at startup and counts beginUse and endUse calls,
 * disconnecting when that count returns to zero.
 */
package com.elterio.mprp;

import android.app.Application;

public class DrexApplication extends Application {
    private long refCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();

        MusicPlayer.connect(this);
    }

    public void beginUse() {
        // Connects on every call, not only the first.
        MusicPlayer.connect(this);
        refCount++;
    }

    public void onForegroundIdle() {

    }

    public void onBackgroundIdle() {

    }

    // Disconnects once the last user has released it.
    public void endUse() {
        refCount--;
        if (refCount == 0) {
            MusicPlayer.disconnect(this);
        }
    }
}
