/*
 * Hosts the task and reward list fragment and adds a message center action with a badge that shows
 * the count of new events. While resumed, it is registered on the Otto bus. DeviceEvent.All
 * replaces the cached device list that is handed to the message center, and
 * MessageCenterEvent.GetEvents updates the badge. CheckNotificationsCounter either requests a
 * fresh count, at most once per 60 seconds after the stored last check time, or shows the stored
 * count. It runs when the menu is created and on each resume once the menu exists. The fragment's
 * add and edit callbacks open their screens only when checkForConnectionAndAirPlaneMode(false)
 * returns true.
 */
package com.ralsato.ui.tasksandrewards;

import android.app.Fragment;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralsato.AppPreferencesManager;
import com.ralsato.R;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Device;
import com.ralsato.model.Todo;
import com.ralsato.service.DeviceService;
import com.ralsato.service.MessageCenterService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * A simple activity containing a {@link TasksAndRewardsListFragment}.
 */
public class TasksAndRewardsListActivity extends SingleFragmentActivity implements TasksAndRewardsListFragment.Callback {

    @Inject
    Bus bus;
    @Inject
    DeviceService deviceService;
    @Inject
    MessageCenterService messageCenterService;
    @Inject
    AppPreferencesManager preferencesManager;

    /**
     * Starts empty, so opening the message center before any DeviceEvent.All arrives passes an
     * empty array.
     */
    List<Device> devices = new ArrayList<>();
    /**
     * Stays null until onCreateOptionsMenu runs, and every badge update checks it first.
     */
    private Menu mMenu;

    @Override
    protected Fragment createFragment() {
        return TasksAndRewardsListFragment.newInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from onResume to onPause, so bus events posted while the activity is
        // paused are not delivered here.
        bus.register(this);
        if (mMenu != null) {
            // Before onCreateOptionsMenu has run there is no badge to update, and that method does
            // its own check.
            CheckNotificationsCounter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }


    @Subscribe
    public void onGetDevices(final DeviceEvent.All ev) {
        // Copies the event's collection so that the cached list is this activity's own.
        devices = new ArrayList<>(ev.theDevices);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.map, menu);
        if (menu != null) {
            final MenuItem menuItem = menu.findItem(R.id.action_message_center);
            if (menuItem != null) {
                // A custom action view takes the clicks itself, so the listener forwards them to
                // onOptionsItemSelected to open the message center.
                menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(menuItem);
                    }
                });
            }
        }
        CheckNotificationsCounter();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_message_center) {
            final Intent intent = new Intent(this, MessageCenterActivity.class);
            if (devices != null) {
                // The devices travel as a Device[] array under EXTRA_DEVICES.
                intent.putExtra(MessageCenterFragment.EXTRA_DEVICES, (Serializable) devices.toArray(new Device[devices.size()]));
            }
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void add() {

        if(checkForConnectionAndAirPlaneMode(false)){
            startActivity(new Intent(this, AddTaskAndRewardActivity.class));
        }
    }

    @Override
    public void edit(Todo task) {

        if(checkForConnectionAndAirPlaneMode(false)){
            final Intent intent = new Intent(this, ReviewTaskActivity.class);
            intent.putExtra(ReviewTaskActivity.ARG_TASK, task);
            startActivity(intent);
        }
    }



    @Subscribe
    public void onGetEvents(final MessageCenterEvent.GetEvents ev) {
        // A failed response leaves the badge as it is, and a success with null data shows a count
        // of 0, which hides the badge.
        if (ev.response.isSuccessfull()) {
            updateNotificationsCounter(ev.eventCount.data != null ? ev.eventCount.data.getCount().intValue() : 0);
        }
    }

    /**
     * Update new messages counter on message center action view icon.
     *
     * @param counter current counter value, 0 if missing next message center events
     */
    private void updateNotificationsCounter(int counter) {
        if (mMenu != null) {
            final MenuItem menuItem = mMenu.findItem(R.id.action_message_center);
            if (menuItem != null) {
                View actionView = menuItem.getActionView();
                TextView textView = (TextView) actionView.findViewById(R.id.counter_badge);
                if (textView != null) {
                    // The text is set even when the badge is hidden. For example, a counter of 3
                    // shows "3", while 0 or a negative value hides the badge.
                    textView.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
                    textView.setText(String.valueOf(counter));
                }
            }
        }
    }


    /**
     * Check for new notifications in message center and update counter on icon in action bar.
     */
    private void CheckNotificationsCounter() {
        // Becomes true only when a fresh count is requested, which skips showing the stored value.
        boolean check = false;
        // check if notification checking from last time is > 60 sec
        long lastTimeNotificationsChecking = preferencesManager.getLastTimeNotificationsChecking();
        // A stored time of zero or less sends no request and falls through to the stored counter.
        if (lastTimeNotificationsChecking > 0) {
            long current = System.currentTimeMillis();
            long period = 60000L;
            // For example, with a last check at 1,000,000 ms and now at 1,050,000 ms, the gap of
            // 50,000 is not above 60,000, so the stored value is shown. At 1,070,000 ms the gap of
            // 70,000 is above it, so a request goes out. This method does not store the new check
            // time itself.
            if (((current - lastTimeNotificationsChecking)) > period) {
                check = true;
                Timber.i("Check notifications count");
                messageCenterService.getNewEventsCount();
            } else {
                Timber.i("Notifications checking time laps too short. Ignored.");
            }
        }
        // When a request was sent, the badge keeps its current value until the GetEvents result
        // arrives through onGetEvents.
        if (check == false) {
            // load last checked value
            updateNotificationsCounter(preferencesManager.getLastNotificationsCounter());
        }
    }




}
