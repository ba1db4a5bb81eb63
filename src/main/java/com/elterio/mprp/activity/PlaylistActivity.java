/*
 * Shows one playlist's songs in a drag-sortable list over a user-chosen or default background, and
 * lets the user re-sort the stored playlist by album, title or artist from the options menu. The
 * playlist arrives as a Parcelable intent extra in onCreate. If it is missing or of another type,
 * the field stays null and both the list and the sort actions do nothing. Each sort reads the
 * stored songs, reorders them, writes them back and builds a fresh adapter from a second read.
 * onResume does the same adapter build, so the list shows the stored order. An icon ad is loaded
 * at creation and released in onDestroy.
 */
package com.elterio.mprp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlara.android.AdError;
import com.evlara.android.EvlaraIconAd;
import com.evlara.android.EvlaraIconAdListener;
import com.elterio.mprp.R;
import com.elterio.mprp.a.PlaylistEditorAdapter;
import com.elterio.mprp.model.MediaQuery;
import com.elterio.mprp.model.MusicLibrary;
import com.elterio.mprp.model.Playlist;
import com.elterio.mprp.model.Song;
import com.elterio.mprp.util.BackgroundImageStore;
import com.elterio.mprp.util.Navigator;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class PlaylistActivity extends BasePlayerActivity {
    /**
     * Null when the intent carried no Playlist extra; every use below is guarded by a null check.
     */
    private Playlist playlist;
    /**
     * Created in setupAdIcon during onCreate and released in onDestroy, which tolerates it still
     * being null.
     */
    private EvlaraIconAd adIcon;

    @Override
    public void bindMiniPlayer() {
        super.bindMiniPlayer();
    }

    @Override
    public void refreshState() {
        refreshNowPlaying();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base class handles back, the interstitial ad manager's page and session
        // indexes are advanced before Navigator applies its back navigation.
        InterstitialAdManager.getInstance().advancePageIndex(true);
        InterstitialAdManager.getInstance().advanceSessionIndex(true);
        Navigator.navigateBack(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and content id are set before super.onCreate, so they are already in place
        // when the base class's onCreate runs.
        setLayoutResId(R.layout.page_editable_list);
        setContentView(R.id.list);
        super.onCreate(savedInstanceState);
        BackgroundImageStore backgroundImageStore = new BackgroundImageStore(this);
        ImageView mBackground = (ImageView) findViewById(R.id.main_view);
        // A stored custom path is decoded as a full-size bitmap; without one, the bundled drawable
        // is stretched with FIT_XY to fill the view.
        if (backgroundImageStore.getBackgroundPath() != null) {
            Bitmap backgroundImage = BitmapFactory.decodeFile(backgroundImageStore.getBackgroundPath());
            BitmapDrawable backgroundImageDrawable = new BitmapDrawable(getResources(), backgroundImage);
            mBackground.setImageDrawable(backgroundImageDrawable);
        } else {
            mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            mBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bgb));
        }
        Parcelable p = getIntent().getParcelableExtra("playlist_entry");
        // instanceof is also false for a null extra, which leaves playlist null and the action bar
        // title unchanged.
        if (p instanceof Playlist) {
            this.playlist = (Playlist) p;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(this.playlist.name);
            }
        }
        setupAdIcon();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.playlist_sort, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (this.adIcon != null) {
            this.adIcon.destory();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_album:
                if (this.playlist != null) {
                    ArrayList<Song> songs = MediaQuery.getPlaylistSongs(this, this.playlist);
                    // Sorting happens on a fresh list read from storage, not on what the adapter
                    // currently shows.
                    Collections.sort(songs, new Comparator<Song>() {
                        // A leading "the " or "a " is ignored when comparing
                        public int compareSongs(Song song1, Song song2) {
                            // Lowercasing with Locale.ENGLISH keeps the ordering independent of
                            // the device locale; null album names are not handled here.
                            String s1 = song1.album.toLowerCase(Locale.ENGLISH);
                            String s2 = song2.album.toLowerCase(Locale.ENGLISH);
                            // Only one prefix is stripped per side. Example: "The Wall" becomes
                            // "wall" and "A Night Out" becomes "night out", while "Abbey Road"
                            // stays "abbey road", giving the order Abbey Road, A Night Out, The
                            // Wall.
                            if (s1.startsWith("the ")) {
                                s1 = s1.substring(4);
                            } else if (s1.startsWith("a ")) {
                                s1 = s1.substring(2);
                            }
                            if (s2.startsWith("the ")) {
                                s2 = s2.substring(4);
                            } else if (s2.startsWith("a ")) {
                                s2 = s2.substring(2);
                            }
                            return s1.compareTo(s2);
                        }

                        @Override
                        public int compare(Song left, Song right) {
                            return compareSongs(left, right);
                        }
                    });
                    // The sorted order is written back and then read again, so the adapter
                    // reflects what storage actually holds.
                    MediaQuery.savePlaylistSongs(this, this.playlist, songs);
                    // The adapter is given the list view and is not kept in a field; a new one is
                    // built after every change.
                    new PlaylistEditorAdapter(MediaQuery.getPlaylistSongs(this, this.playlist), this.playlist, this, (DragSortListView) findViewById(R.id.list));
                    Toast.makeText(this, String.format(getResources().getString(R.string.message_sorted_playlist_album), this.playlist), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_sort_name:
                if (this.playlist != null) {
                    ArrayList<Song> songs = MediaQuery.getPlaylistSongs(this, this.playlist);
                    MusicLibrary.sortSongsByTitle(songs);
                    MediaQuery.savePlaylistSongs(this, this.playlist, songs);
                    new PlaylistEditorAdapter(MediaQuery.getPlaylistSongs(this, this.playlist), this.playlist, this, (DragSortListView) findViewById(R.id.list));
                    Toast.makeText(this, String.format(getResources().getString(R.string.message_sorted_playlist_name), this.playlist), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_sort_artist:
                if (this.playlist != null) {
                    ArrayList<Song> songs = MediaQuery.getPlaylistSongs(this, this.playlist);
                    Collections.sort(songs, new Comparator<Song>() {
                        // A leading "the " or "a " is ignored when comparing
                        public int compareSongs(Song song1, Song song2) {
                            // Same prefix rule as the album sort, applied to artist names; e.g.
                            // "The Beatles" sorts as "beatles", after "Abba".
                            String s1 = song1.artist.toLowerCase(Locale.ENGLISH);
                            String s2 = song2.artist.toLowerCase(Locale.ENGLISH);
                            if (s1.startsWith("the ")) {
                                s1 = s1.substring(4);
                            } else if (s1.startsWith("a ")) {
                                s1 = s1.substring(2);
                            }
                            if (s2.startsWith("the ")) {
                                s2 = s2.substring(4);
                            } else if (s2.startsWith("a ")) {
                                s2 = s2.substring(2);
                            }
                            return s1.compareTo(s2);
                        }

                        @Override
                        public int compare(Song left, Song right) {
                            return compareSongs(left, right);
                        }
                    });
                    MediaQuery.savePlaylistSongs(this, this.playlist, songs);
                    new PlaylistEditorAdapter(MediaQuery.getPlaylistSongs(this, this.playlist), this.playlist, this, (DragSortListView) findViewById(R.id.list));
                    Toast.makeText(this, String.format(getResources().getString(R.string.message_sorted_playlist_artist), this.playlist), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the three sort items as handled; any other id falls through to the
        // base class.
        return true;
    }

    @Override
    public void onResume() {
        // The list is rebuilt from storage on every resume, before super.onResume, so changes made
        // elsewhere appear on return.
        if (this.playlist != null) {
            new PlaylistEditorAdapter(MediaQuery.getPlaylistSongs(this, this.playlist), this.playlist, this, (DragSortListView) findViewById(R.id.list));
        }
        super.onResume();
    }

    private void setupAdIcon() {
        final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.mv_main_container);
        final ImageView iconView = (ImageView) findViewById(R.id.mv_main_icon);
        // The slot id comes from a string resource.
        this.adIcon = new EvlaraIconAd(this, getString(R.string.evlara_slotid));
        this.adIcon.setOnIconLoadListerner(new EvlaraIconAdListener() {
            @Override
            public void onLoadSuccess(EvlaraIconAd iconAd) {
                // The icon is scaled to 200x200, and the container is made visible only after the
                // image has actually loaded. On error nothing changes.
                Picasso.with(PlaylistActivity.this).load(iconAd.getIcon()).resize(200, 200).into(iconView, new Callback() {
                    @Override
                    public void onSuccess() {
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                    }
                });
                // The click handler is attached only after a successful load, so the icon cannot
                // open the ad before one exists.
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlaylistActivity.this.adIcon.show();
                    }
                });
            }

            // Load failures are ignored and no retry is made.
            @Override
            public void onFailed(EvlaraIconAd iconAd, AdError error) {
            }
        });
        // The listener is registered before load so the result callback has a target.
        this.adIcon.load();
    }
}
