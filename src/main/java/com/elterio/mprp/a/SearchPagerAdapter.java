/*
 * Shows search results on the library pages; setResults exposes the protected setLists so each new
 * result set can be swapped in. A null list for any category shows as an empty page, since
 * RowAdapter counts it as zero rows.
 */
package com.elterio.mprp.a;

import android.content.Context;

import com.elterio.mprp.model.Album;
import com.elterio.mprp.model.Artist;
import com.elterio.mprp.model.Genre;
import com.elterio.mprp.model.Playlist;
import com.elterio.mprp.model.Song;

import java.util.ArrayList;

/**
 * The library pages filled with search results.
 */
public class SearchPagerAdapter extends LibraryPagerAdapter {

    public SearchPagerAdapter(Context context, ArrayList<Playlist> playlists, ArrayList<Song> songs,
                              ArrayList<Artist> artists, ArrayList<Album> albums, ArrayList<Genre> genres) {
        super(context, playlists, songs, artists, albums, genres);
    }

    /**
     * Shows new results on every page.
     */
    public void setResults(ArrayList<Playlist> playlists, ArrayList<Song> songs,
                           ArrayList<Artist> artists, ArrayList<Album> albums, ArrayList<Genre> genres) {
        setLists(playlists, songs, artists, albums, genres);
    }
}
