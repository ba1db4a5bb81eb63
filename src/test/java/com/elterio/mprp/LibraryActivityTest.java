/*
 * Robolectric tests of the library screen: the launcher flow with and without the storage
 * permission, the tabs and song list it shows, opening a playlist, and MediaQuery's lookups. setUp
 * rebuilds the media store before each test, so every test sees the eight sample songs afresh.
 */
package com.elterio.mprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elterio.mprp.activity.LibraryActivity;
import com.elterio.mprp.activity.PlaylistActivity;
import com.elterio.mprp.model.MediaQuery;
import com.elterio.mprp.model.MusicLibrary;
import com.elterio.mprp.model.Playlist;
import com.elterio.mprp.model.Song;
import com.elterio.mprp.view.SlidingTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.installMediaStore();
    }

    @Test
    public void launcherShowsTheLibraryTabsAndSongs() throws Exception {
        LibraryActivity activity = AppFixture.startLibrary(true).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The tab strip is the SlidingTabLayout's only child, so its children are the tab views.
        ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) activity.findViewById(R.id.pagerSlidingTabs)).getChildAt(0);
        String[] titles = {"Playlists", "Songs", "Artists", "Albums", "Genres"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        // The pager starts on page 0, so the first tab is the selected one.
        assertTrue(tabs.getChildAt(0).isSelected());
        ListView songs = AppFixture.page(pager, 1);
        assertEquals(8, songs.getCount());
        // Row text is the title, then artist - album, as in the song's subtitle.
        assertEquals("Cold Radio | Juno Halloway - A Field of Static", AppFixture.rowText(songs, 0));
        // Showing page 1 fired onPageSelected, which moved the selection to the second tab.
        assertTrue(tabs.getChildAt(1).isSelected());

        // tapping a tab shows its page; a touch reaches the ripple renderer
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        long now = SystemClock.uptimeMillis();
        // Passes if dispatching a touch throws nothing; no result is checked.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void refusingThePermissionClosesTheScreen() throws Exception {
        LibraryActivity activity = AppFixture.startLibrary(false).get();
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        // Denial ends in a toast and the screen finishing itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playlistRowOpensThePlaylistScreen() throws Exception {
        LibraryActivity activity = AppFixture.startLibrary(true).get();
        ListView playlists = AppFixture.page((ViewPager) activity.findViewById(R.id.pager), 0);
        // Clicks the second row; the started intent carries that playlist under playlist_entry.
        playlists.performItemClick(playlists.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Road Trip", ((Playlist) next.getParcelableExtra("playlist_entry")).name);
    }

    @Test
    public void mediaQueryMapsIdsToTheLibrarysOwnItems() {
        MediaQuery.loadLibrary(RuntimeEnvironment.getApplication(), true, true);
        for (Song song : MusicLibrary.getSongs()) {
            // Every song's album and artist ids must resolve to items in the library lists whose
            // titles and names match the song's.
            assertTrue(MusicLibrary.getAlbums().contains(MediaQuery.getAlbum(song.albumId)));
            assertTrue(MusicLibrary.getArtists().contains(MediaQuery.getArtist(song.artistId)));
            assertEquals(song.album, MediaQuery.getAlbum(song.albumId).title);
            assertEquals(song.artist, MediaQuery.getArtist(song.artistId).name);
        }
        Song harbor = MusicLibrary.getSongs().get(2);
        // assertSame shows that getGenre returns the library's own genre object.
        assertSame(MusicLibrary.getGenres().get(2), MediaQuery.getGenre(harbor.genreId));
        // a playlist's songs are the library's songs
        Playlist roadTrip = MusicLibrary.getPlaylists().get(1);
        // contains uses Song.equals, so this checks that the playlist holds a song with the same
        // id.
        assertTrue(MediaQuery.getPlaylistSongs(RuntimeEnvironment.getApplication(), roadTrip).contains(harbor));
        // The second song has no genre, so its genreId keeps the default -1.
        assertEquals(-1, MusicLibrary.getSongs().get(1).genreId);
    }
}
