/*
 * Shows five library lists as swipe pages, each page a ListView backed by its own RowAdapter. The
 * adapter holds the five lists, and RowAdapter reads its page's list through pageItems on every
 * call, so setLists only has to swap the references and notify each RowAdapter. Row clicks reach
 * onRowClick with the page index captured when the page was built: the songs page hands its list
 * to MusicPlayer.play, the playlists page starts PlaylistActivity, and the other pages ignore
 * taps. The constructor is package-private, so only classes in this package can extend it.
 */
package com.elterio.mprp.a;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elterio.mprp.MusicPlayer;
import com.elterio.mprp.R;
import com.elterio.mprp.activity.PlaylistActivity;
import com.elterio.mprp.model.Album;
import com.elterio.mprp.model.Artist;
import com.elterio.mprp.model.Genre;
import com.elterio.mprp.model.Playlist;
import com.elterio.mprp.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Five list pages in the order playlists, songs, artists, albums, genres. A song row plays the
 * page's songs from that row; a playlist row opens PlaylistActivity.
 */
public abstract class LibraryPagerAdapter extends PagerAdapter {
    private static final int PAGE_PLAYLISTS = 0;
    private static final int PAGE_SONGS = 1;
    private static final int PAGE_ARTISTS = 2;
    private static final int PAGE_ALBUMS = 3;
    /**
     * Its length sets both the page count and the number of RowAdapters; index 4, the genres
     * title, has no constant and is reached through the default branch of pageItems.
     */
    private static final int[] TITLES = {R.string.tab_playlists, R.string.tab_songs,
            R.string.tab_artists, R.string.tab_albums, R.string.tab_genres};

    protected final Context context;
    /**
     * One adapter per page, made once and reused for every ListView the pager builds for that
     * page.
     */
    private final RowAdapter[] rows = new RowAdapter[TITLES.length];
    private ArrayList<Playlist> playlists;
    private ArrayList<Song> songs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private ArrayList<Genre> genres;

    LibraryPagerAdapter(Context context, ArrayList<Playlist> playlists, ArrayList<Song> songs,
                        ArrayList<Artist> artists, ArrayList<Album> albums, ArrayList<Genre> genres) {
        this.context = context;
        for (int i = 0; i < rows.length; i++) {
            // Index i is the page this adapter serves.
            rows[i] = new RowAdapter(i);
        }
        setLists(playlists, songs, artists, albums, genres);
    }

    /**
     * Replaces the five lists and redraws every page.
     */
    protected void setLists(ArrayList<Playlist> playlists, ArrayList<Song> songs,
                            ArrayList<Artist> artists, ArrayList<Album> albums, ArrayList<Genre> genres) {
        this.playlists = playlists;
        this.songs = songs;
        this.artists = artists;
        this.albums = albums;
        this.genres = genres;
        // Each row adapter reads the fields anew on every call, so notifying is enough to redraw
        // pages already on screen.
        for (RowAdapter row : rows) {
            row.notifyDataSetChanged();
        }
    }

    private List<?> pageItems(int page) {
        switch (page) {
            case PAGE_PLAYLISTS:
                return playlists;
            case PAGE_SONGS:
                return songs;
            case PAGE_ARTISTS:
                return artists;
            case PAGE_ALBUMS:
                return albums;
            default:
                // Any page index other than 0 to 3 lands here; getCount keeps it to index 4.
                return genres;
        }
    }

    private void onRowClick(int page, int position) {
        if (page == PAGE_SONGS) {
            // MusicPlayer.play copies the list, so the queue keeps this order even if the page's
            // list changes later.
            MusicPlayer.play(songs, position);
        } else if (page == PAGE_PLAYLISTS) {
            Intent intent = new Intent(context, PlaylistActivity.class);
            // Playlist is Parcelable, so the whole object travels in the extra.
            intent.putExtra("playlist_entry", playlists.get(position));
            context.startActivity(intent);
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new ListView each time the pager asks for the page; destroyItem removes it again.
        ListView list = new ListView(context);
        list.setAdapter(rows[position]);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                // position is the page index captured above, row the tapped row within that page.
                onRowClick(position, row);
            }
        });
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Rows of one page: title and subtitle for songs, the name alone for everything else.
     */
    private class RowAdapter extends BaseAdapter {
        private final int page;

        RowAdapter(int page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            List<?> items = pageItems(page);
            // A null list shows as an empty page.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return pageItems(page).get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, not media store ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Each adapter serves one page, so a recycled view always has the layout this page
                // inflates: two text lines for songs, one for the rest.
                view = LayoutInflater.from(context).inflate(page == PAGE_SONGS
                        ? android.R.layout.simple_list_item_2
                        : android.R.layout.simple_list_item_1, parent, false);
            }
            Object item = getItem(position);
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            if (item instanceof Song) {
                text1.setText(((Song) item).title);
                ((TextView) view.findViewById(android.R.id.text2)).setText(((Song) item).subtitle);
            } else if (item instanceof Playlist) {
                text1.setText(((Playlist) item).name);
            } else if (item instanceof Artist) {
                text1.setText(((Artist) item).name);
            } else if (item instanceof Album) {
                text1.setText(((Album) item).title);
            } else if (item instanceof Genre) {
                text1.setText(((Genre) item).name);
            }
            return view;
        }
    }
}
