/*
 * Hosts the single-device schedule screen and a message center entry in the options menu. The
 * device arrives as a serializable intent extra and is forwarded to the fragment. While resumed,
 * the activity is registered on the bus: onResume asks the device service for devices,
 * onGetDevices caches any DeviceEvent.All it receives, and onGetEvents refreshes the notification
 * badge. The cached list is handed to MessageCenterActivity when that menu item is tapped.
 */
package com.ralsato.ui.schedule;

import android.app.Fragment;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralsato.R;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ScheduleDeviceListActivity extends SingleFragmentActivity {

    @Inject
    Bus bus;

    @Inject
    DeviceService deviceService;

    public final static String EXTRA_SCHEDULE_DEVICE = "schedule_dev";

    /**
     * Starts empty, so opening the message center before any device event has arrived sends an
     * empty array.
     */
    List<Device> devices = new ArrayList<>();

    private Menu mMenu;

    @Override
    protected Fragment createFragment() {
        // Null when the extra is missing; the fragment then leaves its device views unfilled.
        Device dev = (Device) getIntent().getSerializableExtra(EXTRA_SCHEDULE_DEVICE);
        return ScheduleDeviceListFragment.newInstance(dev);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are delivered only between this registration and the unregister in onPause, so
        // anything posted while paused is not received here.
        bus.register(this);

        // get the devices to cache them for the message center
        deviceService.getDevices();

        //Refresh notifications count
        if (mMenu != null) {
            CheckNotificationsCounter(mMenu);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All ev) {
        devices = new ArrayList<>(ev.theDevices);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        mMenu = menu;
        getMenuInflater().inflate(R.menu.map, menu);

        if (menu != null) {
            final MenuItem menuItem = menu.findItem(R.id.action_message_center);
            if (menuItem != null) {

                // A menu item with a custom action view does not route its clicks to
                // onOptionsItemSelected, so the view's click is forwarded there by hand.
                menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(menuItem);
                    }
                });
            }
        }
        CheckNotificationsCounter(mMenu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_message_center) {
            Intent theIntent = new Intent(this, MessageCenterActivity.class);

            if (devices != null) {
                theIntent.putExtra(MessageCenterFragment.EXTRA_DEVICES,
                        (Serializable) devices.toArray(new Device[devices.size()]));
            }
            startActivity(theIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Subscribe
    public void onGetEvents(MessageCenterEvent.GetEvents ev) {

        // The badge changes only on a successful response; a missing count counts as zero, e.g. a
        // data count of 3 passes 3 and null data passes 0.
        if (ev.response.isSuccessfull()) {

            int extraCount = 0;
            if (ev.eventCount.data != null) {
                extraCount = ev.eventCount.data.getCount();
            }
            updateNotificationsCounter(mMenu, extraCount);
        }
    }
}
