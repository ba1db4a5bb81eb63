package com.elterio.mprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elterio.mprp.activity.LibraryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Songs", pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        AppFixture.idle();
        ListView songs = (ListView) pager.getChildAt(1);
        assertTrue(songs.getCount() > 0);
    }
}
