/*
 * Helpers that set up the device side for the Robolectric tests and read the library screen back.
 * installMediaStore must run first in each test, since it fills the media store provider and tells
 * ShadowMediaPlayer each song's length; startLibrary then launches the library screen through its
 * permission flow, and page, rowText and idle read and drive it. mediaStore is static so that the
 * next install can shut the last provider down.
 */
package com.elterio.mprp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elterio.mprp.activity.LibraryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import mediastore.MediaScanner;
import mediastore.MediaStoreProvider;

/**
 * What the device gives the app, for the start and the tests: the media store stand-in filled from
 * stubs/mediastore/sample_media.tsv as the media scanner would, decoders that know the sample
 * songs, and the user's answer to the storage permission.
 */
public class AppFixture {
    private static MediaStoreProvider mediaStore;

    public static void installMediaStore() throws Exception {
        // the previous test's store is closed, as the system would on a new process
        if (mediaStore != null)
            mediaStore.shutdown();
        // The provider is registered under the authority media, which the media store URIs use.
        mediaStore = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (InputStream in = new FileInputStream("stubs/mediastore/sample_media.tsv")) {
            MediaScanner.scan(resolver, in);
        }
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        // Each scanned file path gets a MediaInfo with its duration and no preparation delay, so
        // the shadow player can prepare it.
        while (cursor.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
        }
        cursor.close();
        // No song from an earlier test stays current in MusicPlayer.
        MusicPlayer.quit(null);
    }

    /**
     * Starts the manifest's launcher screen, taps OK on its permission rationale and answers the
     * request; after a grant it waits until the library's pages show.
     */
    public static ActivityController<LibraryActivity> startLibrary(boolean grant) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The launcher screen comes from the manifest's launch intent, so the test follows what
        // the manifest declares.
        Intent launch = pm.getLaunchIntentForPackage("com.elterio.mprp");
        @SuppressWarnings("unchecked")
        Class<LibraryActivity> screen = (Class<LibraryActivity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume until it is visible.
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(screen, launch).setup();
        LibraryActivity activity = controller.get();
        // once granted, the screen loads at once
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Robolectric records the permission request but never answers it, so the result is
            // delivered here by hand.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // On a grant the app's permission state changes too, so later checkSelfPermission
            // calls agree with the answer.
            if (grant)
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Only after a grant: polls up to 5 s until the library load has given the pager an
        // adapter.
        for (int i = 0; grant && pager.getAdapter() == null && i < 500; i++) {
            Thread.sleep(10);
            idle();
        }
        return controller;
    }

    /**
     * Shows a page of the pager and returns its list; ViewPager keeps its pages in no set order.
     */
    public static ListView page(ViewPager pager, int page) throws Exception {
        pager.setCurrentItem(page, false);
        idle();
        // position is not public in ViewPager.LayoutParams, so it is read by reflection.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (position.getInt(pager.getChildAt(i).getLayoutParams()) == page)
                return (ListView) pager.getChildAt(i);
        }
        // null when the page is not among the pager's attached children.
        return null;
    }

    public static String rowText(ListView list, int row) {
        // A fresh row is built with no view to reuse, so the list need not be laid out.
        View view = list.getAdapter().getView(row, null, list);
        TextView detail = (TextView) view.findViewById(android.R.id.text2);
        // Gives text1 alone, or text1 and text2 joined by a vertical bar.
        return ((TextView) view.findViewById(android.R.id.text1)).getText()
                + (detail != null ? " | " + detail.getText() : "");
    }

    public static void idle() {
        // Runs everything due on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
