/*
 * Loads the music library from the external media store into MusicLibrary and keeps id lookups for
 * songs, albums, artists and genres. loadLibrary runs one query per category, builds fresh lists
 * and maps locally, and swaps them into the static maps and MusicLibrary only after every query is
 * done, so a reload replaces the old data rather than merging with it. getAlbum, getArtist and
 * getGenre answer from the maps of the last load. Playlist members are read on demand through
 * getPlaylistSongs, which reuses library song objects where it can, and savePlaylistSongs rewrites
 * a playlist's whole member list.
 */
package com.elterio.mprp.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the library and the playlists from the media store, and writes playlist order back.
 */
public class MediaQuery {
    /**
     * Keyed by media store id; empty until loadLibrary first runs, then replaced by each load.
     * getPlaylistSongs relies on songsById to reuse library songs.
     */
    private static HashMap<Long, Song> songsById = new HashMap<>();
    private static HashMap<Long, Album> albumsById = new HashMap<>();
    private static HashMap<Long, Artist> artistsById = new HashMap<>();
    private static HashMap<Long, Genre> genresById = new HashMap<>();

    /** The audio columns read for a song; the id column is added by the caller. */
    private static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DATA
    };

    /**
     * Replaces MusicLibrary with the music on external storage, sorted by title, plus albums and
     * artists. With loadGenres false the genre list stays empty and every song has genreId -1; with
     * loadPlaylists false the playlist list stays empty.
     */
    public static void loadLibrary(Context context, boolean loadGenres, boolean loadPlaylists) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<Song> songs = new ArrayList<>();
        ArrayList<Album> albums = new ArrayList<>();
        ArrayList<Artist> artists = new ArrayList<>();
        ArrayList<Genre> genres = new ArrayList<>();
        ArrayList<Playlist> playlists = new ArrayList<>();
        HashMap<Long, Song> songMap = new HashMap<>();
        HashMap<Long, Album> albumMap = new HashMap<>();
        HashMap<Long, Artist> artistMap = new HashMap<>();
        HashMap<Long, Genre> genreMap = new HashMap<>();

        // Only rows flagged as music are read, sorted by title ignoring case; the projection is
        // the id column followed by SONG_COLUMNS.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                withId(MediaStore.Audio.Media._ID), MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.TITLE + " COLLATE NOCASE");
        // A null cursor leaves this list empty, and loading goes on with the next category.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song song = readSong(cursor, MediaStore.Audio.Media._ID);
                songs.add(song);
                songMap.put(song.id, song);
            }
            cursor.close();
        }

        cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST},
                null, null, MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Album album = new Album();
                // Columns are read by index in projection order: 0 id, 1 album, 2 artist.
                album.id = cursor.getLong(0);
                album.title = cursor.getString(1);
                album.artist = cursor.getString(2);
                albums.add(album);
                albumMap.put(album.id, album);
            }
            cursor.close();
        }

        cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST},
                null, null, MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Artist artist = new Artist();
                artist.id = cursor.getLong(0);
                artist.name = cursor.getString(1);
                artists.add(artist);
                artistMap.put(artist.id, artist);
            }
            cursor.close();
        }

        // With loadGenres false no genre query runs, so genresById ends up empty and getGenre
        // returns null for every id.
        if (loadGenres) {
            cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                    null, null, MediaStore.Audio.Genres.NAME + " COLLATE NOCASE");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Genre genre = new Genre();
                    genre.id = cursor.getLong(0);
                    genre.name = cursor.getString(1);
                    genres.add(genre);
                    genreMap.put(genre.id, genre);
                }
                cursor.close();
            }
            // A song listed under several genres keeps the last one read.
            for (Genre genre : genres) {
                // Members are listed per genre; a member whose audio id is not in songMap, such as
                // a file not flagged as music, is skipped.
                Cursor members = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genre.id),
                        new String[] {MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                // A genre whose member query returns null assigns no songs, and the loop moves to
                // the next genre.
                if (members == null) {
                    continue;
                }
                while (members.moveToNext()) {
                    Song song = songMap.get(members.getLong(0));
                    if (song != null) {
                        song.genreId = genre.id;
                    }
                }
                members.close();
            }
        }

        if (loadPlaylists) {
            cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                    null, null, MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only id and name are read here; members are read later through
                    // getPlaylistSongs.
                    playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
                }
                cursor.close();
            }
        }

        // The maps and library are assigned only here, after every query, so an exception partway
        // through leaves the previous load in place.
        songsById = songMap;
        albumsById = albumMap;
        artistsById = artistMap;
        genresById = genreMap;
        MusicLibrary.set(songs, albums, artists, genres, playlists);
    }

    /** The library's album with this id, or null when the library has none. */
    public static Album getAlbum(long id) {
        return albumsById.get(id);
    }

    /** The library's artist with this id, or null when the library has none. */
    public static Artist getArtist(long id) {
        return artistsById.get(id);
    }

    /** The library's genre with this id, or null when the library has none. */
    public static Genre getGenre(long id) {
        return genresById.get(id);
    }

    /**
     * The playlist's songs in play order. A song the library holds is returned as the library's
     * instance; any other is built from the member row.
     */
    public static ArrayList<Song> getPlaylistSongs(Context context, Playlist playlist) {
        ArrayList<Song> songs = new ArrayList<>();
        // Rows come back in PLAY_ORDER; column 0 is AUDIO_ID, since withId puts the id column
        // first.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id),
                withId(MediaStore.Audio.Playlists.Members.AUDIO_ID), null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            Song song = songsById.get(cursor.getLong(0));
            // A member missing from the library, such as a file not flagged as music, is built
            // from the member row's own audio columns with AUDIO_ID as its id.
            songs.add(song != null ? song : readSong(cursor, MediaStore.Audio.Playlists.Members.AUDIO_ID));
        }
        cursor.close();
        return songs;
    }

    /** Replaces the playlist's members with these songs, in this order. */
    public static void savePlaylistSongs(Context context, Playlist playlist, ArrayList<Song> songs) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
        // All members are deleted first, so the insert below leaves exactly the given songs; with
        // an empty list the playlist ends up empty.
        resolver.delete(uri, null, null);
        ContentValues[] rows = new ContentValues[songs.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).id);
            // Example: songs X, Y, Z get play orders 0, 1, 2, the order getPlaylistSongs sorts by.
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
        }
        resolver.bulkInsert(uri, rows);
    }

    /** SONG_COLUMNS preceded by the given id column. */
    private static String[] withId(String idColumn) {
        // Example: withId(_ID) gives _ID followed by the six SONG_COLUMNS, seven columns in all.
        String[] columns = new String[SONG_COLUMNS.length + 1];
        columns[0] = idColumn;
        System.arraycopy(SONG_COLUMNS, 0, columns, 1, SONG_COLUMNS.length);
        return columns;
    }

    /** A song from a row holding the id column and SONG_COLUMNS. Its genreId is -1. */
    private static Song readSong(Cursor cursor, String idColumn) {
        Song song = new Song();
        // Columns are found by name, so their order in the projection after the id does not
        // matter; a missing column throws IllegalArgumentException.
        song.id = cursor.getLong(cursor.getColumnIndexOrThrow(idColumn));
        song.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        song.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        song.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        song.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        song.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
        song.data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        // Example: artist "A" and album "B" give the subtitle "A - B", shown as the second line of
        // song rows.
        song.subtitle = song.artist + " - " + song.album;
        return song;
    }
}
