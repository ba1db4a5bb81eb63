/*
 * A stand-in for Android's media store, which Robolectric lacks. It serves authority "media" from
 * an in-memory SQLite database with the external audio tables the app reads and writes: media,
 * albums, artists, genres and their members, playlists and their members. MediaScanner fills it.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 0;
    private static final int ALBUMS = 1;
    private static final int ARTISTS = 2;
    private static final int GENRES = 3;
    private static final int PLAYLISTS = 4;
    private static final int GENRE_MEMBERS = 5;
    private static final int PLAYLIST_MEMBERS = 6;

    /** Tables written by insert and delete, by match code. */
    private static final String[] TABLES = {
            "audio", "albums", "artists", "genres", "playlists", "genre_members", "playlist_members"
    };
    /** Tables and views read by query, by match code. Playlist members carry the audio columns. */
    private static final String[] QUERY_TABLES = {
            "audio", "albums", "artists", "genres", "playlists", "genre_members", "playlist_members_view"
    };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No file name: the database lives in memory and starts empty with each provider.
        this.helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                        + " artist_id INTEGER, album_id INTEGER, _data TEXT, duration INTEGER, is_music INTEGER)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT)");
                db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
                db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY, genre_id INTEGER, audio_id INTEGER)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW playlist_members_view AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                        + " m.audio_id AS audio_id, m.play_order AS play_order, a.title AS title, a.artist AS artist,"
                        + " a.album AS album, a.artist_id AS artist_id, a.album_id AS album_id, a._data AS _data,"
                        + " a.duration AS duration FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        return this.helper.getReadableDatabase().query(QUERY_TABLES[match], projection,
                where(match, selection), whereArgs(uri, match, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        if (match == GENRE_MEMBERS) {
            row.put("genre_id", Long.valueOf(parentId(uri)));
        } else if (match == PLAYLIST_MEMBERS) {
            row.put("playlist_id", Long.valueOf(parentId(uri)));
        }
        long id = this.helper.getWritableDatabase().insert(TABLES[match], null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        return this.helper.getWritableDatabase().delete(TABLES[match], where(match, selection),
                whereArgs(uri, match, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Closes the database; for tests, which otherwise leave it for CloseGuard to report. */
    @Override
    public void shutdown() {
        this.helper.close();
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            // Only the seven external audio URIs registered above are served; item URIs such as
            // external/audio/media/<id>, and the internal volume, which Android's media store
            // answers, throw here.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** For a members URI (external/audio/genres/<id>/members or playlists), the genre or playlist id. */
    private static String parentId(Uri uri) {
        return uri.getPathSegments().get(3);
    }

    /** The selection, limited to the genre or playlist of a members URI. */
    private static String where(int match, String selection) {
        if (match == GENRE_MEMBERS) {
            return DatabaseUtils.concatenateWhere("genre_id = ?", selection);
        }
        if (match == PLAYLIST_MEMBERS) {
            return DatabaseUtils.concatenateWhere("playlist_id = ?", selection);
        }
        return selection;
    }

    /** The selection arguments, preceded by the genre or playlist id of a members URI. */
    private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
        if (match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS) {
            String[] args = {parentId(uri)};
            return selectionArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, selectionArgs);
        }
        return selectionArgs;
    }
}
