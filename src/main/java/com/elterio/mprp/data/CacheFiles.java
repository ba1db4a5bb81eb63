/*
 * Shows the preferences from R.xml.preferences, stored under "UnitPreference". Tapping
 * "prefBackground" opens UCropSetActivity with a target path and the screen size, and a successful
 * crop sets the "setting" flag in the same preferences.
 */
package com.elterio.mprp.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.DisplayMetrics;

import com.elterio.mprp.R;
import com.elterio.mprp.activity.UCropSetActivity;

import java.io.File;

/**
 * The settings screen, on the shared preferences "UnitPreference" that the library screen
 * listens to: the default page, and the background image cropped in UCropSetActivity.
 */
public class CacheFiles extends PreferenceFragment {
    /**
     * Request code that marks the crop result in onActivityResult.
     */
    private static final int REQUEST_BACKGROUND = 1;
    /**
     * The finished crop, set by UCropSetActivity and copied in by LibraryActivity.
     */
    public static File croppedImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name must be set before the preferences are added, or they would be stored in the
        // default preferences file.
        getPreferenceManager().setSharedPreferencesName("UnitPreference");
        addPreferencesFromResource(R.xml.preferences);
        findPreference("prefBackground").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The crop goes to the cache folder with the screen's size as ratio and size;
                // UCropSetActivity adds the extension.
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Intent intent = new Intent(getActivity(), UCropSetActivity.class);
                intent.putExtra("params_data", new File(getActivity().getCacheDir(), "background").getPath());
                intent.putExtra("params_data1", metrics.widthPixels);
                intent.putExtra("params_data2", metrics.heightPixels);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_BACKGROUND);
                return true;
            }
        });
    }

    /**
     * A cancelled or failed crop leaves "setting" as it was; commit writes the flag synchronously.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // "setting" tells the library screen to copy the new crop in.
        if (requestCode == REQUEST_BACKGROUND && resultCode == Activity.RESULT_OK)
            getPreferenceManager().getSharedPreferences().edit().putBoolean("setting", true).commit();
    }
}
