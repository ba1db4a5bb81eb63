/*
 * Hosts the preferences screen: a toolbar with an up arrow above a frame that CacheFiles is placed
 * into. Both back and up return through Navigator.
 */
package com.elterio.mprp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elterio.mprp.R;
import com.elterio.mprp.data.CacheFiles;
import com.elterio.mprp.util.Navigator;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Navigator.navigateBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Uses the platform fragment manager, so CacheFiles must be a platform Fragment. replace
        // swaps out anything already in the frame.
        getFragmentManager().beginTransaction().replace(R.id.prefFrame, new CacheFiles()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigates back through Navigator without calling super.onBackPressed.
                Navigator.navigateBack(this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
