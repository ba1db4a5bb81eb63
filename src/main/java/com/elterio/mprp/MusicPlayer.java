/*
 * Keeps one MediaPlayer and a song queue in static fields that every screen shares. play replaces
 * the queue and calls start, which resets the player, prepares the current song asynchronously and
 * loads its embedded art. The prepared listener starts playback, and the completion listener moves
 * on through playNext. The prepared flag guards every query of the player, so duration, position
 * and playing read as zero or false until preparation finishes. connect must run before anything
 * that broadcasts, since every broadcast goes through the context it stores; release drops the
 * player, and player() builds a new one on next use.
 */
package com.elterio.mprp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.elterio.mprp.model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide player: one MediaPlayer and the play queue. Every state change is announced with
 * the com.elterio.player.REFRESH broadcast, which the resumed player screens listen for.
 */
public class MusicPlayer {
    private static Context context;
    private static MediaPlayer mediaPlayer;
    private static ArrayList<Song> queue = new ArrayList<>();
    /**
     * Index into queue of the current song; -1 means none, and getCurrentSong returns null for any
     * index outside the queue.
     */
    private static int position = -1;
    /**
     * True only between onPrepared and the next reset or release; the getters and togglePlayPause
     * check it before touching mediaPlayer.
     */
    private static boolean prepared = false;
    /**
     * Set while prepareAsync is pending, and cleared when preparation finishes, the data source
     * fails or the player is released.
     */
    private static boolean buffering = false;
    /**
     * Decoded once per song in start, so getAlbumArt does no work; null when the song has no
     * embedded picture or after release.
     */
    private static Bitmap albumArt;

    public static void connect(Context ctx) {
        // The application context outlives any one screen, so broadcasts keep working after the
        // connecting activity is gone.
        context = ctx.getApplicationContext();
        player();
    }

    // A screen only stops using the player: a loaded queue plays on; only quit stops it.
    public static void disconnect(Context ctx) {
        if (getCurrentSong() == null)
            release();
    }

    // The player is built on first use, so playback can start again after quit or disconnect.
    private static MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    buffering = false;
                    mp.start();
                    refresh();
                }
            });
            // A finished song moves on to the next one in the queue.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playNext();
                }
            });
        }
        return mediaPlayer;
    }

    /**
     * Replaces the queue with songs and plays it from position.
     */
    public static void play(List<Song> songs, int position) {
        // The list is copied, so later changes to the caller's list do not alter the queue.
        queue = new ArrayList<>(songs);
        // Qualified because the parameter shadows the field.
        MusicPlayer.position = position;
        start();
    }

    private static void start() {
        Song song = getCurrentSong();
        MediaPlayer mp = player();
        // reset returns the player to idle, which setDataSource needs when a song was already
        // loaded; prepared is cleared so nothing queries the player until onPrepared fires again.
        mp.reset();
        prepared = false;
        try {
            mp.setDataSource(song.data);
            buffering = true;
            mp.prepareAsync();
        } catch (IOException e) {
            // On a failed data source the player stays unprepared, so togglePlayPause ignores it,
            // yet the art is still loaded and the broadcast still goes out for the new song.
            buffering = false;
        }
        albumArt = loadAlbumArt(song);
        refresh();
    }

    private static Bitmap loadAlbumArt(Song song) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(song.data);
            byte[] art = retriever.getEmbeddedPicture();
            // Songs without embedded art yield null, and a file the retriever cannot open is
            // caught below and also yields null.
            return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing to release
            }
        }
    }

    public static void togglePlayPause() {
        // Before preparation, or after release has set mediaPlayer to null, prepared is false, so
        // the call does nothing.
        if (!prepared)
            return;
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        else
            mediaPlayer.start();
        refresh();
    }

    // Wraps to the first song after the last.
    public static void playNext() {
        if (queue.isEmpty())
            return;
        // Example: with three songs and position 2, (2 + 1) % 3 gives 0.
        position = (position + 1) % queue.size();
        start();
    }

    public static Song getCurrentSong() {
        return position >= 0 && position < queue.size() ? queue.get(position) : null;
    }

    public static int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public static int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public static boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public static boolean isBuffering() {
        return buffering;
    }

    public static Bitmap getAlbumArt() {
        return albumArt;
    }

    public static int getAudioSessionId() {
        // Goes through player() so it creates the player when none exists yet.
        return player().getAudioSessionId();
    }

    /**
     * Stops playback and releases the player; the queue is emptied.
     */
    public static void quit(Activity activity) {
        // The broadcast comes after release so screens redraw with no current song.
        release();
        refresh();
    }

    private static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        queue = new ArrayList<>();
        position = -1;
        prepared = false;
        buffering = false;
        albumArt = null;
    }

    private static void refresh() {
        context.sendBroadcast(new Intent("com.elterio.player.REFRESH"));
    }
}
