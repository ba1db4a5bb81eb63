/*
 * Runs the shared shell of the player screens: it inflates the layout chosen through
 * setLayoutResId, sets up the toolbar, wires the mini player's buttons and keeps its artwork,
 * title, play/pause icon and progress bar in step with MusicPlayer. Subclasses must call
 * setLayoutResId before super.onCreate, because onCreate hands that id straight to the real
 * setContentView. The overridden setContentView only records an id, and refreshNowPlaying does
 * nothing until one has been recorded. While the screen is resumed, a receiver for the refresh
 * action calls the subclass's refreshState, which also runs on every resume. Each create is paired
 * with the application's beginUse and each destroy with endUse.
 */
package com.elterio.mprp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elterio.mprp.DrexApplication;
import com.elterio.mprp.MusicPlayer;
import com.elterio.mprp.R;
import com.elterio.mprp.model.Song;
import com.elterio.mprp.util.Navigator;

public abstract class BasePlayerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stays -1 until setLayoutResId is called; onCreate inflates whatever value it holds at that
     * moment.
     */
    private int layoutResId = -1;
    /**
     * Set only by the overridden setContentView; while it is -1, refreshNowPlaying returns early.
     */
    private int contentViewId = -1;
    /**
     * Created together with the activity, so it posts to that thread; it carries the once-a-second
     * progress loop and is cleared on every song update and in onDestroy.
     */
    private Handler handler = new Handler();
    Toolbar toolbar;
    ProgressBar progressBar;

    /**
     * Registered in onResume and unregistered in onPause, so refresh broadcasts reach refreshState
     * only while the screen is in front.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            refreshState();
        }
    };

    public void setNavigationIconRes(int resId) {
        if (toolbar != null)
            toolbar.setNavigationIcon(resId);
    }

    public void setNavigationListener(View.OnClickListener listener) {
        if (toolbar != null)
            toolbar.setNavigationOnClickListener(listener);
    }


    /**
     * With loadArt false the artwork is left as it is, and a null bitmap falls back to the default
     * art; a null song leaves the texts and progress untouched; isPlaying true shows the pause
     * icon.
     */
    public void updateMiniPlayer(boolean loadArt, Bitmap coverArt, final Song song, boolean isPlaying) {
        if (loadArt) {
            if (coverArt != null) {
                ImageView albumArtView = (ImageView) findViewById(R.id.imageArtwork);
                albumArtView.setImageBitmap(coverArt);

            } else {
                ImageView albumArtView = (ImageView) findViewById(R.id.imageArtwork);
                albumArtView.setImageResource(R.drawable.art_default);
            }
        }


        if (song != null) {
            TextView textTitle = (TextView) findViewById(R.id.textNowPlayingTitle);
            TextView textMeta = (TextView) findViewById(R.id.textNowPlayingDetail);

            textTitle.setText(song.title);
            textMeta.setText(song.subtitle);


            // set the max duration
            progressBar.setMax(MusicPlayer.getDuration());


            // update the progress every second, with one loop at a time
            handler.removeCallbacksAndMessages(null);
            // The first tick runs at once, and each tick re-posts itself through handler, so the
            // loop runs until removeCallbacksAndMessages clears the handler.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(MusicPlayer.getPosition());
                    handler.postDelayed(this, 1000);
                }
            });
        }


        if (!isPlaying) {
            ImageButton miniplayerButton = (ImageButton) findViewById(R.id.playButton);
            miniplayerButton.setImageResource(R.drawable.musicplayer_play);
        } else {
            ImageButton miniplayerButton = (ImageButton) findViewById(R.id.playButton);
            miniplayerButton.setImageResource(R.drawable.musicplayer_pause);
        }

    }

    public void setLayoutResId(int resId) {
        layoutResId = resId;
    }


    /**
     * Buttons are looked up inside the mini player's parent view; layouts without a mini player
     * are skipped. The play icon is only a starting state until refreshNowPlaying sets the real
     * one.
     */
    public void bindMiniPlayer() {
        if (findViewById(R.id.miniplayer) != null) {
            View view = (View) findViewById(R.id.miniplayer).getParent();

            ImageButton skipButton = (ImageButton) view.findViewById(R.id.skipButton);
            skipButton.setImageResource(R.drawable.musicplayer_next);

            ImageButton miniplayerButton = (ImageButton) view.findViewById(R.id.playButton);
            miniplayerButton.setImageResource(R.drawable.musicplayer_play);
        }
    }

    public abstract void refreshState();

    /**
     * Playing and buffering are passed together, so the pause icon is also shown while a track is
     * still buffering.
     */
    public void refreshNowPlaying() {
        if (contentViewId == -1 || MusicPlayer.getCurrentSong() == null)
            return;

        updateMiniPlayer(true, MusicPlayer.getAlbumArt(), MusicPlayer.getCurrentSong(),
                MusicPlayer.isPlaying() || MusicPlayer.isBuffering());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // finish runs after the default back handling.
        finish();
    }


    // this where the buttons are attached
    @Override
    public void onClick(View v) {

        // Play and skip are ignored when no song is loaded; tapping the mini player opens the now
        // playing screen and shows an interstitial only if one has finished loading.
        switch (v.getId()) {
            case R.id.miniplayer:
                Navigator.openActivity(this, NowPlayingActivity.class);
                InterstitialAdManager.getInstance().showAd();
                break;
            case R.id.playButton:
                if (MusicPlayer.getCurrentSong() != null) {
                    MusicPlayer.togglePlayPause();
                }
                break;
            case R.id.skipButton:
                if (MusicPlayer.getCurrentSong() != null) {
                    MusicPlayer.playNext();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The tracker is told about the new activity before the framework's own onCreate runs.
        ActivityTracker.getInstance().onActivityCreated();
        super.onCreate(savedInstanceState);
        // the layout comes from setLayoutResId; setContentView is overridden below
        super.setContentView(layoutResId);

        // control sound from all activities
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.yellow));

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

        }

        // Icons are set before the click listeners are attached below.
        bindMiniPlayer();

        DrexApplication application = (DrexApplication) getApplication();
        // Balanced by endUse in onDestroy.
        application.beginUse();

        // Listeners are attached only when the layout has a mini player, and the play and skip
        // buttons are expected to be inside it.
        if (findViewById(R.id.miniplayer) != null) {
            findViewById(R.id.miniplayer).setOnClickListener(this);
            findViewById(R.id.playButton).setOnClickListener(this);
            findViewById(R.id.skipButton).setOnClickListener(this);
        }


        // updateMiniPlayer's progress loop reads this bar.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);


        InterstitialAdManager adManager = InterstitialAdManager.getInstance();
        // The manager is a singleton, so every screen shares one ad object; initialize also
        // requests an ad if none is loaded yet.
        adManager.initialize(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress loop so that it no longer posts to views after destruction.
        handler.removeCallbacksAndMessages(null);
        DrexApplication application = (DrexApplication) getApplication();
        application.endUse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The toolbar's home button leaves through Navigator.exit instead of the default up
            // navigation.
            case android.R.id.home:
                Navigator.exit(this);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // which is ignored here.
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception exc) {
            // ignore
        }

        DrexApplication application = (DrexApplication) getApplication();
        // Paired with onForegroundIdle in onResume.
        application.onBackgroundIdle();
    }

    @Override
    public void onResume() {
        super.onResume();

        DrexApplication application = (DrexApplication) getApplication();
        application.onForegroundIdle();


        // The receiver is registered before refreshState, so broadcasts sent from here on are not
        // missed while resumed.
        registerReceiver(refreshReceiver, new IntentFilter("com.elterio.player.REFRESH"));
        refreshState();
    }

    @Override
    public void setContentView(int layoutId) {
        // Nothing is inflated here; the id only marks that a subclass has asked for content, which
        // enables refreshNowPlaying.
        contentViewId = layoutId;
    }
}
