/*
 * Feeds the library pages from MusicLibrary's lists. MusicLibrary.set swaps in new list objects,
 * so after a reload the pages keep showing the old lists until refresh is called.
 */
package com.elterio.mprp.a;

import android.content.Context;

import com.elterio.mprp.model.MusicLibrary;

/**
 * The library pages, filled from MusicLibrary.
 */
public class MainPagerAdapter extends LibraryPagerAdapter {

    public MainPagerAdapter(Context context) {
        super(context, MusicLibrary.getPlaylists(), MusicLibrary.getSongs(), MusicLibrary.getArtists(),
                MusicLibrary.getAlbums(), MusicLibrary.getGenres());
    }

    /**
     * Rereads every list from MusicLibrary and redraws the pages.
     */
    public void refresh() {
        setLists(MusicLibrary.getPlaylists(), MusicLibrary.getSongs(), MusicLibrary.getArtists(),
                MusicLibrary.getAlbums(), MusicLibrary.getGenres());
    }
}
