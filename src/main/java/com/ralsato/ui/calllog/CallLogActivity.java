package com.ralsato.ui.calllog;

import android.app.Fragment;
import android.os.Bundle;

import com.ralsato.model.Device;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts CallLogFragment for the device passed under ARG_DEVICE.
 */
public class CallLogActivity extends SingleFragmentActivity {

    public static final String ARG_DEVICE = "device";

    private Device theDevice;

    @Override
    protected Fragment createFragment() {
        return CallLogFragment.newInstance(theDevice.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the fragment through createFragment.
        theDevice = (Device) getIntent().getSerializableExtra(ARG_DEVICE);
        super.onCreate(savedInstanceState);
    }
}
