/*
 * Checks the playlist screen under Robolectric against a media store that is installed and loaded
 * into MusicLibrary before every test. Each test opens PlaylistActivity with a Playlist in the
 * "playlist_entry" extra and compares two orders: shown() reads the titles off the list rows, and
 * stored() reads what MediaQuery returns for the same playlist. The tests cover the opening order,
 * the three menu sorts, a drag-and-drop move and opening with no playlist. setUp must install the
 * store before loadLibrary, or there are no playlists to index.
 */
package com.elterio.mprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.elterio.mprp.activity.PlaylistActivity;
import com.elterio.mprp.model.MediaQuery;
import com.elterio.mprp.model.MusicLibrary;
import com.elterio.mprp.model.Playlist;
import com.elterio.mprp.model.Song;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaScanner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {
    /**
     * Shared by the tests and by stored(); it is the playlist at index 1 of the loaded library,
     * which the first test shows is titled "Road Trip".
     */
    private Playlist roadTrip;

    @Before
    public void setUp() throws Exception {
        AppFixture.installMediaStore();
        // Reloads MusicLibrary from the store just installed, so getPlaylists reflects it; index 1
        // then depends on the order that call returns.
        MediaQuery.loadLibrary(RuntimeEnvironment.getApplication(), true, true);
        roadTrip = MusicLibrary.getPlaylists().get(1);
    }

    private PlaylistActivity open(Intent intent) {
        // setup() drives the activity through create, start and resume until it is visible, so the
        // toolbar, menu and list exist before the test reads or clicks them.
        return Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
    }

    private List<String> shown(PlaylistActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // The adapter is checked on every pass, so a list that never got an adapter gives an empty
        // result instead of a NullPointerException; the no-playlist test counts on that size 0.
        for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++)
            titles.add(AppFixture.rowText(list, row).split(" \\| ")[0]);
        return titles;
    }

    private List<String> stored() {
        List<String> titles = new ArrayList<>();
        // Reads the order back from MediaQuery rather than from the screen, so it shows what a
        // sort or a drop actually saved.
        for (Song song : MediaQuery.getPlaylistSongs(RuntimeEnvironment.getApplication(), roadTrip))
            titles.add(song.title);
        return titles;
    }

    @Test
    public void playlistRowOnTheLibraryOpensItInStoredOrder() throws Exception {
        PlaylistActivity activity = open(new Intent().putExtra("playlist_entry", roadTrip));
        assertEquals("Road Trip", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // This is the saved order, not any sort: for example "ember and ash" comes after
        // "Lamplight Waltz".
        assertEquals(Arrays.asList("Cold Radio", "Harbor Lights", "Lamplight Waltz", "ember and ash", "Paper Satellites"),
                shown(activity));
    }

    @Test
    public void sortActionsSaveAndShowTheNewOrder() {
        PlaylistActivity activity = open(new Intent().putExtra("playlist_entry", roadTrip));
        // actions, messages and orders are parallel: entry i of each belongs to the same menu
        // action.
        int[] actions = {R.id.action_sort_name, R.id.action_sort_album, R.id.action_sort_artist};
        int[] messages = {R.string.message_sorted_playlist_name, R.string.message_sorted_playlist_album,
                R.string.message_sorted_playlist_artist};
        // The name order puts "ember and ash" between "Cold Radio" and "Harbor Lights", so the
        // name sort ignores case; by plain char code, lowercase 'e' would sort after 'H'.
        List<List<String>> orders = Arrays.asList(
                Arrays.asList("Cold Radio", "ember and ash", "Harbor Lights", "Lamplight Waltz", "Paper Satellites"),
                // "A Field of Static" and "The Quiet Meridian" sort without their article
                Arrays.asList("Cold Radio", "ember and ash", "Harbor Lights", "Paper Satellites", "Lamplight Waltz"),
                Arrays.asList("Cold Radio", "ember and ash", "Lamplight Waltz", "Harbor Lights", "Paper Satellites"));
        // The same activity is reused, so each sort starts from the order the previous sort left,
        // not from the original order.
        for (int i = 0; i < actions.length; i++) {
            shadowOf(activity).clickMenuItem(actions[i]);
            // Checking both the store and the screen catches a sort that only redraws or only
            // saves.
            assertEquals(orders.get(i), stored());
            assertEquals(orders.get(i), shown(activity));
            // The toast names the playlist through the message's format argument, so "Road Trip"
            // is passed to getString.
            assertEquals(activity.getString(messages[i], "Road Trip"), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sortsPutASingleLetterAlbumOrArtistInOrder() throws Exception {
        // Scans a tab-separated description into the store. It adds the one-letter artist and
        // album "Z" with the song Zero Hour, and a playlist "Short" whose list names Zero Hour's
        // id ahead of an existing song.
        MediaScanner.scan(RuntimeEnvironment.getApplication().getContentResolver(), new ByteArrayInputStream((
                "artist\t5\tZ\nalbum\t16\tZ\t5\nsong\t109\tZero Hour\t5\t16\t-\t1000\t/sdcard/Music/zero_hour.mp3\n"
                + "playlist\t203\tShort\t109,101\n").getBytes("UTF-8")));
        // The library is reloaded so the new playlist appears; it is expected at index 2.
        MediaQuery.loadLibrary(RuntimeEnvironment.getApplication(), true, true);
        Playlist shortList = MusicLibrary.getPlaylists().get(2);
        // stored as Zero Hour, Harbor Lights; each sort starts from that order
        ArrayList<Song> stored = MediaQuery.getPlaylistSongs(RuntimeEnvironment.getApplication(), shortList);
        for (int action : new int[] {R.id.action_sort_album, R.id.action_sort_artist}) {
            // The original order is saved again before each action. Without this, the artist sort
            // would start from the album sort's result, and it would pass even if it did nothing.
            MediaQuery.savePlaylistSongs(RuntimeEnvironment.getApplication(), shortList, stored);
            PlaylistActivity activity = open(new Intent().putExtra("playlist_entry", shortList));
            shadowOf(activity).clickMenuItem(action);
            // Both sorts must move Zero Hour, filed under the one-letter "Z", after Harbor Lights.
            assertEquals(Arrays.asList("Harbor Lights", "Zero Hour"), shown(activity));
        }
    }

    @Test
    public void droppingARowSavesTheMovedOrder() {
        PlaylistActivity activity = open(new Intent().putExtra("playlist_entry", roadTrip));
        // The list's input adapter is the app's adapter, cast to DropListener; calling drop
        // directly skips the drag gesture but runs the same save path.
        DragSortListView list = (DragSortListView) activity.findViewById(R.id.list);
        ((DragSortListView.DropListener) list.getInputAdapter()).drop(0, 2);
        // drop(0, 2) takes Cold Radio out of [Cold, Harbor, Lamplight, ember, Paper], giving
        // [Harbor, Lamplight, ember, Paper], and inserts it at index 2, giving the expected
        // [Harbor, Lamplight, Cold, ember, Paper].
        assertEquals(Arrays.asList("Harbor Lights", "Lamplight Waltz", "Cold Radio", "ember and ash", "Paper Satellites"),
                stored());
        // After a drop the screen must match the store, not just the store alone.
        assertEquals(stored(), shown(activity));
    }

    @Test
    public void withoutAPlaylistTheListStaysEmptyAndSortsDoNothing() {
        // The Intent carries no "playlist_entry" extra.
        PlaylistActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(R.id.action_sort_name);
        assertEquals(0, shown(activity).size());
        // No toast at all shows that the sort was ignored rather than run on an empty list.
        assertNull(ShadowToast.getLatestToast());
    }
}
