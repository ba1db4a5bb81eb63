/*
 * Binds one playlist's songs to a drag-sort list and keeps the playlist in the media store in step
 * with the order on screen. The constructor wires a DragSortController as both float view manager
 * and touch listener, then sets this adapter as drop listener and as list adapter. The songs list
 * is held, not copied, so reordering it also changes the caller's list.
 */
package com.elterio.mprp.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elterio.mprp.MusicPlayer;
import com.elterio.mprp.R;
import com.elterio.mprp.model.MediaQuery;
import com.elterio.mprp.model.Playlist;
import com.elterio.mprp.model.Song;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * The songs of one playlist in a DragSortListView. The adapter installs itself on the list;
 * dragging a row by its handle reorders the playlist and saves it, tapping a row plays the
 * playlist from that song.
 */
public class PlaylistEditorAdapter extends BaseAdapter implements DragSortListView.DropListener {
    private final ArrayList<Song> songs;
    private final Playlist playlist;
    private final Context context;

    public PlaylistEditorAdapter(ArrayList<Song> songs, Playlist playlist, Context context, DragSortListView list) {
        this.songs = songs;
        this.playlist = playlist;
        this.context = context;
        DragSortController controller = new DragSortController(list);
        // Drags start only from the view with this id inside a row.
        controller.setDragHandleId(R.id.drag_handle);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        list.setDragEnabled(true);
        list.setDropListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MusicPlayer.play copies the list, so later drags do not reorder what is already
                // playing.
                MusicPlayer.play(PlaylistEditorAdapter.this.songs, position);
            }
        });
        list.setAdapter(this);
    }

    @Override
    public void drop(int from, int to) {
        // A row dropped where it came from changes nothing, so no save is made.
        if (from == to) {
            return;
        }
        // Example: with songs A, B, C and drop(0, 2), removing A leaves B, C, and inserting at 2
        // gives B, C, A.
        songs.add(to, songs.remove(from));
        notifyDataSetChanged();
        // The whole new order is written, each song's index becoming its play order.
        MediaQuery.savePlaylistSongs(context, playlist, songs);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_editable_song, parent, false);
        }
        Song song = songs.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(song.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(song.subtitle);
        return view;
    }
}
