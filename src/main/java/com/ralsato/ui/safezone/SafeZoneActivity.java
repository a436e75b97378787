/*
 * Hosts the safe zone list for one device and links the list fragment to other screens. The device
 * from the intent goes to SafeZoneFragment. The fragment's callbacks open AddSafeZoneActivity for
 * add or edit when the connection check passes, and switch the list, empty text and spinner
 * between loading and ready. While resumed, the activity listens on the event bus for
 * message-center counts and shows them on the toolbar menu. The menu's message center item opens
 * MessageCenterActivity with the devices copied in onCreate.
 */
package com.ralsato.ui.safezone;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsato.R;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Device;
import com.ralsato.model.SafeZone;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SafeZoneActivity extends SingleFragmentActivity implements SafeZoneFragment.Callback {

    /**
     * Prefixed with the class name so this key does not collide with other extras.
     */
    public static final String EXTRA_DEVICE = SafeZoneActivity.class.getName() + ".theDevice";

    @Inject
    Bus bus;
    @Inject
    DeviceService deviceService;

    private Device theDevice;
    private Menu mMenu;
    /**
     * A copy of the service's list taken in onCreate. Devices added to or removed from the service
     * afterwards do not appear here or in the message center intent.
     */
    List<Device> devices;

    @Override
    protected Fragment createFragment() {
        return SafeZoneFragment.newInstance(theDevice);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so theDevice is already set if the superclass creates the
        // fragment during its onCreate. A missing extra gives null, which createFragment passes on
        // unchecked.
        theDevice = (Device) getIntent().getSerializableExtra(EXTRA_DEVICE);
        super.onCreate(savedInstanceState);
      devices = new ArrayList<>();
      devices.addAll(deviceService.getListDevices());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so count events posted while paused never
        // reach onGetEvents.
        bus.register(this);
        CheckNotificationsCounter(mMenu);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Menu myMenu = menu;
        this.mMenu = myMenu;
        // The menu is kept in mMenu so that count events, which arrive outside this method, can
        // update the badge later.
        getMenuInflater().inflate(R.menu.map, this.mMenu);
        if (myMenu != null) {
            final MenuItem menuItem = this.mMenu.findItem(R.id.action_message_center);
            if (menuItem != null) {
                // Tapping an item's custom action view does not trigger onOptionsItemSelected on
                // its own, so the click is forwarded by hand.
                menuItem.getActionView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(menuItem);
                    }

                });
            }
        }
        CheckNotificationsCounter(this.mMenu);
        return super.onCreateOptionsMenu(myMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_message_center) {
            Intent msgCenterIntent = new Intent(SafeZoneActivity.this, MessageCenterActivity.class);
            if (devices != null) {
                // The list becomes a Device array, and Java arrays are Serializable, so the whole
                // set travels as one extra.
                msgCenterIntent.putExtra(MessageCenterFragment.EXTRA_DEVICES, (Serializable) devices.toArray(new Device[devices.size()]));
            }
            startActivity(msgCenterIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onGetEvents(MessageCenterEvent.GetEvents event) {
        // A failed response leaves the badge unchanged. A successful one with data count 3 sets
        // the badge to 3, and one with null data sets it to 0.
        if (event.response.isSuccessfull()) {
            int cnt = 0;
            if (event.eventCount.data != null) {
                cnt = event.eventCount.data.getCount();
            }
            updateNotificationsCounter(mMenu, cnt);
        }
    }

    @Override
    public void addSafeZone() {
      // The new screen opens only when the superclass check returns true. Otherwise nothing
      // happens here.
      if (checkForConnectionAndAirPlaneMode(false)) {
        Intent startAddGeoInfoIntent = new Intent(this, AddSafeZoneActivity.class);
        startActivity(startAddGeoInfoIntent);
      }
    }

    @Override
    public void editSafeZone(SafeZone safeZone) {
      if (checkForConnectionAndAirPlaneMode(false)) {
        Intent startAddGeoInfoIntent = new Intent(this, AddSafeZoneActivity.class);
        // This extra tells AddSafeZoneActivity to edit the given zone instead of creating a new
        // one.
        startAddGeoInfoIntent.putExtra(AddSafeZoneActivity.ARG_SAFE_ZONE, safeZone);
        startActivity(startAddGeoInfoIntent);
      }
    }

    @Override
    public void loading() {
        View rootView = findViewById(R.id.safe_zone_list);
        TextView textView = (TextView) findViewById(R.id.empty);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
      // During loading the list stays visible under the spinner and the empty text is hidden.
      // ready only hides the spinner, so neither method ever shows the empty text.
      rootView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void ready() {
        View rootView = findViewById(R.id.safe_zone_list);
        TextView textView = (TextView) findViewById(R.id.empty);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
    }
}
