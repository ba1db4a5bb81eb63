/*
 * Searches the music library and shows matching playlists, songs, artists, albums and genres in a
 * tabbed pager. A query arrives either from an ACTION_SEARCH intent or from the toolbar
 * SearchView. Both go through filterLibrary, which rebuilds the five result lists and pushes them
 * to the pager adapter. Songs that match also add their genre, album and artist to the results. A
 * playlist is included when its name matches or when it holds a matching song. The last query is
 * kept in a static field so a new instance can restore it, and it is cleared on back and home.
 */
package com.elterio.mprp.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlara.android.AdError;
import com.evlara.android.EvlaraIconAd;
import com.evlara.android.EvlaraIconAdListener;
import com.elterio.mprp.R;
import com.elterio.mprp.a.SearchPagerAdapter;
import com.elterio.mprp.model.Album;
import com.elterio.mprp.model.Artist;
import com.elterio.mprp.model.Genre;
import com.elterio.mprp.model.MediaQuery;
import com.elterio.mprp.model.MusicLibrary;
import com.elterio.mprp.model.Playlist;
import com.elterio.mprp.model.Song;
import com.elterio.mprp.util.BackgroundImageStore;
import com.elterio.mprp.util.Navigator;
import com.elterio.mprp.view.SlidingTabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchActivity extends BasePlayerActivity {
    /**
     * Static, so it outlives this activity instance. onCreateOptionsMenu uses it to refill the
     * search box; back and home reset it to null.
     */
    private static String currentQuery = null;
    private SearchPagerAdapter adapter;
    /**
     * These start empty so the adapter built in onCreate always gets non-null lists. filterLibrary
     * replaces them with new lists rather than clearing them.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Genre> genres = new ArrayList<>();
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
        // The query is dropped before leaving, so a later search screen opens empty.
        currentQuery = null;
        super.onBackPressed();
        InterstitialAdManager.getInstance().advancePageIndex(true);
        InterstitialAdManager.getInstance().advanceSessionIndex(true);
        Navigator.navigateBack(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResId(R.layout.activity_search);
        // Set before super.onCreate so the base class sees them when its onCreate runs.
        setContentView(R.id.pager);
        super.onCreate(savedInstanceState);
        BackgroundImageStore backgroundImageStore = new BackgroundImageStore(this);
        ImageView mBackground = (ImageView) findViewById(R.id.main_view);
        if (backgroundImageStore.getBackgroundPath() != null) {
            Bitmap backgroundImage = BitmapFactory.decodeFile(backgroundImageStore.getBackgroundPath());
            BitmapDrawable backgroundImageDrawable = new BitmapDrawable(getResources(), backgroundImage);
            mBackground.setImageDrawable(backgroundImageDrawable);
        } else {
            mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            mBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bgb));
        }
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer cannot be opened on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The intent is handled before the adapter exists. filterLibrary then only fills the
        // fields, and the adapter below is built from those already-filtered lists.
        handleSearchIntent(getIntent());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        if (this.adapter == null) {
            this.adapter = new SearchPagerAdapter(this, this.playlists, this.songs, this.artists, this.albums, this.genres);
        }
        pager.setAdapter(this.adapter);
        // Both the pager and the tab strip start on the first tab.
        pager.setCurrentItem(0);
        SlidingTabLayout mTabBar = (SlidingTabLayout) findViewById(R.id.pagerSlidingTabs);
        mTabBar.setViewPager(pager);
        mTabBar.setActivePage(0);
        setupAdIcon();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                SearchActivity.this.filterLibrary(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                SearchActivity.this.filterLibrary(s);
                return true;
            }
        });
        // The search field opens expanded rather than as an icon.
        sv.setIconified(false);
        if (currentQuery != null && !currentQuery.isEmpty()) {
            sv.requestFocus();
            // Passing true submits the restored text, which runs filterLibrary again and
            // repopulates the results.
            sv.setQuery(currentQuery, true);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (this.adIcon != null) {
            this.adIcon.destory();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search delivered to an existing instance re-filters in place. The adapter exists by
        // then, so results update immediately.
        handleSearchIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                currentQuery = null;
                Navigator.navigateHome(this);
                break;
            case R.id.search:
                // Below API 21 the system search dialog is opened. On newer versions the item is
                // only consumed, and the action view handles input.
                if (Build.VERSION.SDK_INT < 21) {
                    onSearchRequested();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void handleSearchIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            // The query is lowercased with the default locale, and filterLibrary lowercases it
            // again.
            filterLibrary(intent.getStringExtra(SearchManager.QUERY).toLowerCase());
        }
    }

    /**
     * Matching is a case-insensitive substring test, so "be" matches "The Beatles".
     */
    private void filterLibrary(CharSequence constraint) {
        String filter = constraint.toString().toLowerCase();
        // The raw text is stored unchanged for restoring into the SearchView.
        currentQuery = constraint.toString();
        // New lists are created on every call, so the adapter never shares a list that is being
        // refilled.
        this.albums = new ArrayList<>();
        this.artists = new ArrayList<>();
        this.genres = new ArrayList<>();
        this.songs = new ArrayList<>();
        this.playlists = new ArrayList<>();
        // An empty query leaves all five lists empty, and the adapter is still updated with those
        // empty results.
        if (!filter.equals("")) {
            for (Album album : MusicLibrary.getAlbums()) {
                if (album.title.toLowerCase().contains(filter) || album.artist.toLowerCase().contains(filter)) {
                    this.albums.add(album);
                }
            }
            for (Artist artist : MusicLibrary.getArtists()) {
                if (artist.name.toLowerCase().contains(filter)) {
                    this.artists.add(artist);
                }
            }
            for (Genre genre : MusicLibrary.getGenres()) {
                if (genre.name.toLowerCase().contains(filter)) {
                    this.genres.add(genre);
                }
            }
            // Example: filter "help" matches a song titled "Help!". The song is added, then its
            // genre, album and artist are added if not already present, even when their own names
            // do not contain "help".
            for (Song song : MusicLibrary.getSongs()) {
                if (song.title.toLowerCase().contains(filter) || song.artist.toLowerCase().contains(filter) || song.album.toLowerCase().contains(filter)) {
                    this.songs.add(song);
                    // Matching songs also bring in their genre, album and artist
                    if (song.genreId != -1) {
                        Genre genre = MediaQuery.getGenre(song.genreId);
                        if (!this.genres.contains(genre)) {
                            this.genres.add(genre);
                        }
                    }
                    Album album = MediaQuery.getAlbum(song.albumId);
                    // contains relies on each model class's equals to avoid duplicate entries.
                    if (!this.albums.contains(album)) {
                        this.albums.add(album);
                    }
                    Artist artist = MediaQuery.getArtist(song.artistId);
                    if (!this.artists.contains(artist)) {
                        this.artists.add(artist);
                    }
                }
            }
            // Runs after the song loop so this.songs is complete when playlist contents are
            // checked.
            for (Playlist playlist : MusicLibrary.getPlaylists()) {
                if (playlist.name.toLowerCase().contains(filter)) {
                    this.playlists.add(playlist);
                } else {
                    // The playlist's songs are read from storage for every playlist whose name
                    // does not match. The contains check on playlists keeps it from being added
                    // twice.
                    for (Song song : MediaQuery.getPlaylistSongs(this, playlist)) {
                        if (this.songs.contains(song) && !this.playlists.contains(playlist)) {
                            this.playlists.add(playlist);
                        }
                    }
                }
            }
            // Only genres are re-sorted; the other lists keep library order followed by the order
            // in which related items were added.
            MusicLibrary.sortGenres(this.genres);
        }
        // The adapter does not exist yet when a search intent is handled during onCreate
        if (this.adapter != null) {
            this.adapter.setResults(this.playlists, this.songs, this.artists, this.albums, this.genres);
        }
    }

    /**
     * Same ad-icon setup as the playlist screen: the icon container is shown only after the image
     * loads, and clicks open the ad.
     */
    private void setupAdIcon() {
        final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.mv_main_container);
        final ImageView iconView = (ImageView) findViewById(R.id.mv_main_icon);
        this.adIcon = new EvlaraIconAd(this, getString(R.string.evlara_slotid));
        this.adIcon.setOnIconLoadListerner(new EvlaraIconAdListener() {
            @Override
            public void onLoadSuccess(EvlaraIconAd iconAd) {
                Picasso.with(SearchActivity.this).load(iconAd.getIcon()).resize(200, 200).into(iconView, new Callback() {
                    @Override
                    public void onSuccess() {
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                    }
                });
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchActivity.this.adIcon.show();
                    }
                });
            }

            @Override
            public void onFailed(EvlaraIconAd iconAd, AdError error) {
            }
        });
        this.adIcon.load();
    }
}
