/*
 * Hosts a DailyPlannerFragment and adds a message-center menu entry. While resumed it listens on
 * the Otto bus, requests devices, and keeps those delivered by DeviceEvent.All so that a menu
 * click can pass them to MessageCenterActivity. MessageCenterEvent.GetEvents results refresh the
 * notification counter on the stored menu.
 */
package com.ralsato.ui.daily_planner;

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

public class DailyPlannerActivity extends SingleFragmentActivity {

    @Inject
    Bus bus;

    @Inject
    DeviceService deviceService;

    /**
     * Null until a DeviceEvent.All arrives; while it is null the message center opens without the
     * devices extra.
     */
    List<Device> devices;

    private Menu mMenu;

    @Override
    protected Fragment createFragment() {
        return DailyPlannerFragment.newInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the @Subscribe methods only run while the
        // activity is resumed.
        bus.register(this);
        deviceService.getDevices();
        // On the first resume the menu does not exist yet, so onCreateOptionsMenu runs the first
        // counter check instead.
        if(mMenu!=null)
            CheckNotificationsCounter(mMenu);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void onGetDevices(final DeviceEvent.All devicesEvent) {
        // Copies the list, so later changes to the event's list do not reach the devices extra.
        devices = new ArrayList<>(devicesEvent.theDevices);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.map, menu);
        if (menu != null) {

            final MenuItem menuItem = menu.findItem(R.id.action_message_center);
            // Clicks on a custom action view do not reach onOptionsItemSelected on their own, so
            // they are forwarded there.
            if (menuItem != null)
                menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(menuItem);
                    }
                });
        }
        CheckNotificationsCounter(mMenu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == R.id.action_message_center) {
            final Intent intent = new Intent(this, MessageCenterActivity.class);
            if (devices != null) {
                intent.putExtra(MessageCenterFragment.EXTRA_DEVICES, (Serializable) devices.toArray(new Device[devices.size()]));
            }
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void onGetEvents(MessageCenterEvent.GetEvents event) {
        // A failed response leaves the counter as it was, while a successful one with no count
        // data sets it to zero.
        if (event.response.isSuccessfull()) {
            int notificationsCounter = 0;
            if (event.eventCount.data != null) {
                notificationsCounter = event.eventCount.data.getCount();
            }
            updateNotificationsCounter(mMenu, notificationsCounter);
        }
    }

}
