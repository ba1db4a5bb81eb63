/*
 * Sets its layout before BasePlayerActivity's onCreate runs, and redraws through refreshNowPlaying
 * on every refresh.
 */
package com.elterio.mprp.activity;

import android.os.Bundle;

import com.elterio.mprp.R;

/**
 * The screen the mini player opens: the toolbar and the current song's art, title and detail.
 */
public class NowPlayingActivity extends BasePlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResId(R.layout.activity_now_playing);
        setContentView(R.id.miniplayer);
        // Called last, so both values set above are in place before the base class's onCreate
        // runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refreshState() {
        refreshNowPlaying();
    }
}
