/*
 * Starts MessageFragment for the device passed in the launching intent, and closes on the up
 * button.
 */
package com.ralsato.ui.message;

import android.app.Fragment;
import android.view.MenuItem;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts MessageFragment, the SMS exchange with the device passed under ARG_DEVICE. The fragment
 * brings its own toolbar.
 */
public class MessageActivity extends SingleFragmentActivity {

    /**
     * Intent extra key; the value must be a Serializable Device, since createFragment casts it.
     */
    public static final String ARG_DEVICE = "device";

    @Override
    protected Fragment createFragment() {
        return MessageFragment.newInstance((Device) getIntent().getSerializableExtra(ARG_DEVICE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes, returning to whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
