/*
 * A stand-in for Android's media scanner, which Robolectric lacks. It reads a sample media file
 * (see sample_media.tsv) and inserts its rows through a ContentResolver into the media store,
 * here the MediaStoreProvider stand-in.
 */
package mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MediaScanner {
    /**
     * Inserts every artist, album, genre, song and playlist of the tab-separated file, in file
     * order. Albums and songs must come after the artists and albums they name by id.
     */
    public static void scan(ContentResolver resolver, InputStream in) throws IOException {
        HashMap<String, String> artistNames = new HashMap<>();
        HashMap<String, String> albumTitles = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            ContentValues values = new ContentValues();
            // Ids come from the record's second column, not from the store, so later rows can
            // refer to them.
            values.put("_id", Long.parseLong(f[1]));
            if (f[0].equals("artist")) {
                artistNames.put(f[1], f[2]);
                values.put(MediaStore.Audio.Artists.ARTIST, f[2]);
                resolver.insert(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, values);
            } else if (f[0].equals("album")) {
                albumTitles.put(f[1], f[2]);
                values.put(MediaStore.Audio.Albums.ALBUM, f[2]);
                values.put(MediaStore.Audio.Albums.ARTIST, artistNames.get(f[3]));
                resolver.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, values);
            } else if (f[0].equals("genre")) {
                values.put(MediaStore.Audio.Genres.NAME, f[2]);
                resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values);
            } else if (f[0].equals("song")) {
                values.put(MediaStore.Audio.Media.TITLE, f[2]);
                values.put(MediaStore.Audio.Media.ARTIST_ID, Long.parseLong(f[3]));
                values.put(MediaStore.Audio.Media.ARTIST, artistNames.get(f[3]));
                values.put(MediaStore.Audio.Media.ALBUM_ID, Long.parseLong(f[4]));
                values.put(MediaStore.Audio.Media.ALBUM, albumTitles.get(f[4]));
                values.put(MediaStore.Audio.Media.DURATION, Long.parseLong(f[6]));
                values.put(MediaStore.Audio.Media.DATA, f[7]);
                // Every song is marked as music here, whereas Android's scanner decides is_music
                // from where the file lies.
                values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (!f[5].equals("-")) {
                    ContentValues member = new ContentValues();
                    member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, Long.parseLong(f[1]));
                    resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(f[5])), member);
                }
            } else if (f[0].equals("playlist")) {
                values.put(MediaStore.Audio.Playlists.NAME, f[2]);
                resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                String[] songIds = f[3].split(",");
                for (int i = 0; i < songIds.length; i++) {
                    ContentValues member = new ContentValues();
                    member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(songIds[i]));
                    member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
                    resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(f[1])), member);
                }
            } else {
                throw new IOException("Unknown record type: " + line);
            }
        }
    }
}
