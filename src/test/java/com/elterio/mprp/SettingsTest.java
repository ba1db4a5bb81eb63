/*
 * Drives the settings flows, starting from the library's navigation drawer. openSettings clicks
 * the drawer's settings item, takes the intent the library started, and builds SettingsActivity
 * from it. The tests check that a chosen default page is used by the next library screen, and they
 * follow the background image path step by step: settings, the crop screen, the image pick, uCrop,
 * and the result back to settings. They then check the copied file and the redrawn library bitmap.
 * A last test covers a pick that returns no image.
 */
package com.elterio.mprp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;

import com.elterio.mprp.activity.LibraryActivity;
import com.elterio.mprp.activity.SettingsActivity;
import com.elterio.mprp.activity.UCropSetActivity;
import com.elterio.mprp.data.CacheFiles;
import com.elterio.mprp.util.BackgroundImageStore;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppFixture.installMediaStore();
    }

    private static File image(File file, int width, int height) throws Exception {
        // Writes a blank RGB PNG of the given size; only the width and height matter to the later
        // checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private ActivityController<SettingsActivity> openSettings(LibraryActivity library) {
        ((NavigationView) library.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navi_settings, 0);
        // Takes the intent the drawer click started; building SettingsActivity from it gives it
        // the same extras a real launch would.
        Intent intent = shadowOf(library).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        AppFixture.idle();
        return settings;
    }

    private PreferenceFragment preferences(SettingsActivity settings) {
        // The fragment is looked up in the prefFrame container through the platform
        // FragmentManager, which matches android.preference.PreferenceFragment.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.prefFrame);
    }

    @Test
    public void chosenDefaultPageOpensTheLibraryThere() throws Exception {
        LibraryActivity library = AppFixture.startLibrary(true).get();
        SettingsActivity settings = openSettings(library).get();
        ((ListPreference) preferences(settings).findPreference("prefDefaultPage")).setValue("2");
        // ListPreference.setValue persists "2", and the new library reads it and opens on pager
        // index 2.
        LibraryActivity next = AppFixture.startLibrary(true).get();
        assertEquals(2, ((ViewPager) next.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void finishedCropBecomesTheLibraryBackground() throws Exception {
        ActivityController<LibraryActivity> library = AppFixture.startLibrary(true);
        SettingsActivity settings = openSettings(library.get()).get();
        // Clicking the background preference makes settings start the crop screen for a result,
        // which the next line captures.
        preferences(settings).findPreference("prefBackground").performClick(preferences(settings).getPreferenceScreen());
        ShadowActivity.IntentForResult toCrop = shadowOf(settings).getNextStartedActivityForResult();
        // The crop screen is built from the intent settings sent, so it carries the "params_data"
        // path the output Uri is checked against.
        UCropSetActivity crop = Robolectric.buildActivity(UCropSetActivity.class, toCrop.intent).setup().get();

        // the user picks an image; the crop screen hands it to uCrop with the settings' path
        crop.findViewById(R.id.button_crop).performClick();
        // The crop button starts an image picker for a result; its intent is needed below to
        // answer that request.
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        File picked = image(new File(crop.getCacheDir(), "picked.png"), 90, 160);
        // Answers the pick with a 90x160 file Uri, as a gallery would. The crop screen then starts
        // uCrop.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult uCrop = shadowOf(crop).getNextStartedActivityForResult();
        // 69 is uCrop's REQUEST_CROP code.
        assertEquals(69, uCrop.requestCode);
        Uri output = uCrop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop's output is the settings' path with ".jpg" added; for example, a params_data of
        // "/cache/bg" gives "/cache/bg.jpg".
        assertEquals(toCrop.intent.getStringExtra("params_data") + ".jpg", output.getPath());
        // uCrop writes the crop; Robolectric's legacy graphics cannot preview a file Uri on SDK 35,
        // so the crop screen's answer is given as it gives it: the file and RESULT_OK
        byte[] cropped = Files.readAllBytes(image(new File(output.getPath()), 30, 50).toPath());
        // CacheFiles.croppedImage is static and shared with the app, and settings reads the crop
        // from it; the result's data Intent is null on the next line.
        CacheFiles.croppedImage = new File(output.getPath());
        shadowOf(settings).receiveResult(toCrop.intent, Activity.RESULT_OK, null);

        // the library copied the crop in; back on it, it draws with the new file
        BackgroundImageStore store = new BackgroundImageStore(settings);
        File background = new File(store.getBackgroundPath());
        // The background file holds the same bytes as the cropped file, so it was copied in
        // unchanged.
        assertArrayEquals(cropped, Files.readAllBytes(background.toPath()));
        // The cropped file is gone afterwards, so the crop was moved rather than left behind.
        assertFalse(new File(output.getPath()).exists());
        // Pausing and resuming the library makes it reload the background. isBackgroundChanged is
        // false after that, so the change was consumed.
        library.pause().resume();
        AppFixture.idle();
        assertFalse(store.isBackgroundChanged());
        // drawn rotated by -90 degrees
        assertEquals(50, LibraryActivity.backgroundBitmap.getWidth());
        assertEquals(30, LibraryActivity.backgroundBitmap.getHeight());
    }

    @Test
    public void pickWithoutAnImageSaysSo() {
        // Opened with no intent, so it has no "params_data".
        UCropSetActivity crop = Robolectric.buildActivity(UCropSetActivity.class).setup().get();
        crop.findViewById(R.id.button_crop).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        // RESULT_OK with an Intent that has no data Uri must give the cannot-select toast, not a
        // crash.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(crop.getString(R.string.cannot_selected_image), ShadowToast.getTextOfLatestToast());
    }
}
