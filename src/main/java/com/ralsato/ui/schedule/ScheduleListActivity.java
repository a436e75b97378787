/*
 * Hosts the schedule list and opens a device's schedule when the list fragment reports a choice
 * through its Callbacks interface. While resumed it is registered on the bus, requests the
 * devices, caches the list from DeviceEvent.All and refreshes the notification badge from message
 * center events. The options menu's message center item starts MessageCenterActivity with the
 * cached devices as an array extra.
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

public class ScheduleListActivity extends SingleFragmentActivity implements ScheduleListFragment.Callbacks {

    @Inject
    Bus bus;

    @Inject
    DeviceService deviceService;

    /**
     * Replaced wholesale on each device event; empty until the first one arrives.
     */
    List<Device> devices = new ArrayList<>();

    private Menu mMenu;

    @Override
    protected Fragment createFragment() {
        return ScheduleListFragment.newInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the service posts its answer during getDevices, registering first is what lets
        // onGetDevices see it.
        bus.register(this);

        // get the devices to cache them for the message center
        deviceService.getDevices();

        //Refresh notifications count
        if (mMenu != null) {
            // mMenu is null until onCreateOptionsMenu has run, and that method refreshes the
            // counter itself.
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
                // An array of Device fits a Serializable extra, so the list is converted to one;
                // e.g. two cached devices become a two-element array.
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

        if (ev.response.isSuccessfull()) {

            int extraCount = 0;
            if (ev.eventCount.data != null) {
                extraCount = ev.eventCount.data.getCount();
            }
            // mMenu is passed as stored, so it is still null if this event arrives before the menu
            // exists.
            updateNotificationsCounter(mMenu, extraCount);
        }
    }

    @Override
    public void editDeviceSchedule(Device theDevice) {
        Intent intent = new Intent(this, ScheduleDeviceListActivity.class);
        intent.putExtra(ScheduleDeviceListActivity.EXTRA_SCHEDULE_DEVICE, theDevice);
        startActivity(intent);
    }

}
