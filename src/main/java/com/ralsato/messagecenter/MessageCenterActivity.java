package com.ralsato.messagecenter;

import android.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.SingleFragmentActivity;

/**
 * Hosts MessageCenterFragment. With a device under ARG_DEVICE only that device's notifications are
 * listed, otherwise those of every device. The loading mask covers the screen between the
 * fragment's loading() and ready().
 */
public class MessageCenterActivity extends SingleFragmentActivity implements MessageCenterFragment.Callback {

    public static final String ARG_DEVICE = "theDevice";

    @Override
    protected Fragment createFragment() {
        final Device device = (Device) getIntent().getSerializableExtra(ARG_DEVICE);
        // -1 lists the notifications of all devices.
        return MessageCenterFragment.newInstance(device != null ? device.getId() : -1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loading() {
        findViewById(R.id.loading_mask).setVisibility(View.VISIBLE);
    }

    @Override
    public void ready() {
        findViewById(R.id.loading_mask).setVisibility(View.GONE);
    }
}
