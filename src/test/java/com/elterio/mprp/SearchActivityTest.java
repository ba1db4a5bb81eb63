/*
 * Checks the search screen, whose ViewPager has five pages: playlists, songs, artists, albums and
 * genres. pages() reads every row of each page as text, so one assertion can compare the whole
 * result. The screen is filtered in two ways: by typing into the toolbar's SearchView, and by
 * opening it with an ACTION_SEARCH intent. setUp installs the media store and loads the library
 * before each test.
 */
package com.elterio.mprp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.elterio.mprp.activity.SearchActivity;
import com.elterio.mprp.model.MediaQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.installMediaStore();
        MediaQuery.loadLibrary(RuntimeEnvironment.getApplication(), true, true);
    }

    // The rows of the five pages: playlists, songs, artists, albums, genres.
    private List<List<String>> pages(SearchActivity activity) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        List<List<String>> pages = new ArrayList<>();
        // Five pages are read by fixed count, so the pager must hold at least five.
        for (int page = 0; page < 5; page++) {
            ListView list = AppFixture.page(pager, page);
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < list.getCount(); row++)
                rows.add(AppFixture.rowText(list, row));
            pages.add(rows);
        }
        return pages;
    }

    @Test
    public void typedQueryFillsThePagesAndEmptyQueryClearsThem() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AppFixture.idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search menu item, so it exists only
        // after setup() has built the menu.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();

        // a song match brings in its artist, album and genre, and the playlist that holds it
        search.setQuery("cold radio", false);
        // setQuery with false does not submit, so these checks show that the pages filter as the
        // text changes; AppFixture.idle runs before they are read.
        AppFixture.idle();
        // "cold radio" matches the song "Cold Radio", so matching ignores case. The other pages
        // are filled by what that song links to, not by their own names matching.
        assertEquals(Arrays.asList(Arrays.asList("Road Trip"),
                Arrays.asList("Cold Radio | Juno Halloway - A Field of Static"), Arrays.asList("Juno Halloway"),
                Arrays.asList("A Field of Static"), Arrays.asList("Electronic")), pages(activity));

        search.setQuery("", false);
        AppFixture.idle();
        // An empty query leaves every page with zero rows; it does not show the whole library.
        for (List<String> page : pages(activity))
            assertEquals(0, page.size());
    }

    @Test
    public void searchIntentFiltersOnOpen() throws Exception {
        // "query" is the key the platform uses for a search intent's text, so the activity reads
        // the same extra a system search would send.
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra("query", "Folk");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        List<List<String>> pages = pages(activity);
        // "Folk" matches only a genre, and the songs page stays empty; a genre match does not pull
        // in its songs the way a song match pulls in its genre.
        assertEquals(Arrays.asList("Folk"), pages.get(4));
        assertEquals(0, pages.get(1).size());
    }
}
