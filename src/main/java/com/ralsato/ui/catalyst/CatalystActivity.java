/*
 * Runs CatalystFragment inside the single-fragment host for the device in the launching intent,
 * and makes the action bar's home button an Up arrow that closes the screen.
 */
package com.ralsato.ui.catalyst;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts CatalystFragment for the device passed under EXTRA_DEVICE.
 */
public class CatalystActivity extends SingleFragmentActivity {

    public static final String EXTRA_DEVICE = "device";

    @Override
    protected Fragment createFragment() {
        // The extra is read only when SingleFragmentActivity creates the fragment on a first
        // creation; after a re-creation the restored fragment keeps the device from its own
        // arguments.
        return CatalystFragment.newInstance((Device) getIntent().getSerializableExtra(EXTRA_DEVICE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar can be absent, so both calls are guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_catalyst);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the Up arrow enabled in onCreate, and finishing returns to the screen
        // that launched this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
