/*
 * Holds the library lists in static fields that MediaQuery.loadLibrary replaces in one call to
 * set. The getters return the stored lists themselves, so a caller that changes a returned list
 * changes the library, and a list obtained before a reload still refers to the old data.
 */
package com.elterio.mprp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The library as last loaded by MediaQuery.loadLibrary. Every list is empty until then.
 */
public class MusicLibrary {
    private static ArrayList<Song> songs = new ArrayList<>();
    private static ArrayList<Album> albums = new ArrayList<>();
    private static ArrayList<Artist> artists = new ArrayList<>();
    private static ArrayList<Genre> genres = new ArrayList<>();
    private static ArrayList<Playlist> playlists = new ArrayList<>();

    public static ArrayList<Song> getSongs() {
        return songs;
    }

    public static ArrayList<Album> getAlbums() {
        return albums;
    }

    public static ArrayList<Artist> getArtists() {
        return artists;
    }

    public static ArrayList<Genre> getGenres() {
        return genres;
    }

    public static ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    /** Sorts in place by name, ignoring case. */
    public static void sortGenres(List<Genre> list) {
        // Example: names "rock", "Ambient", "jazz" end up as "Ambient", "jazz", "rock".
        Collections.sort(list, new Comparator<Genre>() {
            @Override
            public int compare(Genre left, Genre right) {
                return left.name.compareToIgnoreCase(right.name);
            }
        });
    }

    /** Sorts in place by title, ignoring case. */
    public static void sortSongsByTitle(List<Song> list) {
        Collections.sort(list, new Comparator<Song>() {
            @Override
            public int compare(Song left, Song right) {
                return left.title.compareToIgnoreCase(right.title);
            }
        });
    }

    /** Replaces the whole library at once; called by MediaQuery.loadLibrary. */
    static void set(ArrayList<Song> newSongs, ArrayList<Album> newAlbums, ArrayList<Artist> newArtists,
            ArrayList<Genre> newGenres, ArrayList<Playlist> newPlaylists) {
        // Package-private, so only classes in the model package can replace the library; the lists
        // are stored as given, not copied.
        songs = newSongs;
        albums = newAlbums;
        artists = newArtists;
        genres = newGenres;
        playlists = newPlaylists;
    }
}
