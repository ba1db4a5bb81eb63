/*
 * Prints the library screen as text: the toolbar title, then every page of the pager with each of
 * its rows. Only when the current test runs in native graphics mode does it go on to lay out the
 * window's decor view at its present size, draw it into a bitmap and write it as a PNG. In any
 * other mode it returns right after printing.
 */
package com.elterio.mprp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.elterio.mprp.activity.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric as a user starts it (README: mvn -q test -Dtest=StartApp),
 * grants the storage permission through the app's own dialog, prints what the library screen shows
 * and, with Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE, on x86_64), saves a
 * picture of it to target/library.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppFixture.installMediaStore();
        LibraryActivity activity = AppFixture.startLibrary(true).get();
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The adapter's count is used, so every page is printed however many pages the library
        // has.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            ListView list = AppFixture.page(pager, page);
            System.out.println("Tab " + pager.getAdapter().getPageTitle(page) + ":");
            for (int row = 0; row < list.getCount(); row++)
                System.out.println("  " + AppFixture.rowText(list, row));
        }
        // The graphics mode is read for the running test; in legacy mode, drawing and compressing
        // would not give a real picture, so the method stops here.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE)
            return;
        AppFixture.page(pager, 1);
        View screen = activity.getWindow().getDecorView();
        // Measuring with EXACTLY at the window's current size, then laying out from 0,0, gives
        // every view bounds before draw is called.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and try-with-resources closes the stream
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/library.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/library.png");
    }
}
