/*
 * Hosts LeaderboardV2Fragment through SingleFragmentActivity and keeps a copy of the devices from
 * DeviceService. While resumed it is registered on the Bus, so message-center results reach
 * onGetEvents, which passes the message count to updateNotificationsCounter. The message-center
 * menu item opens MessageCenterActivity and hands it the devices as an array extra.
 * onCreateOptionsMenu stores the menu in mMenu, which both badge calls then use.
 */
package com.ralsato.ui.leaderboard;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralsato.R;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LeaderboardActivityV2 extends SingleFragmentActivity {
	@Inject
	Bus bus;
	@Inject
	DeviceService deviceService;
	/**
	 * Filled once in onCreate and then only read when the message center is opened.
	 */
	List<Device> devices;
	private Menu mMenu;

	public LeaderboardActivityV2() {
		// Required empty public constructor
	}

	@Override
	protected Fragment createFragment() {
		return LeaderboardV2Fragment.newInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		devices = new ArrayList<>();
		// Copies the service's list into a new ArrayList, so later changes to that list do not
		// reach this activity.
		devices.addAll(deviceService.getListDevices());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause, so MessageCenterEvent.GetEvents
		// is only handled while the screen is in the foreground.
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
		mMenu = menu;
		getMenuInflater().inflate(R.menu.map, menu);

		// setup action buttons
		if (menu != null) {
			// An item with its own action view does not send its clicks through
			// onOptionsItemSelected, so the listener below forwards them there.
			final MenuItem menuItem_messageCenter = menu.findItem(R.id.action_message_center);
			if (menuItem_messageCenter != null) {
				menuItem_messageCenter.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LeaderboardActivityV2.this.onOptionsItemSelected(menuItem_messageCenter);
					}
				});
			}
		}

		// update badge
		CheckNotificationsCounter(mMenu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// handle message button
		if (id == R.id.action_message_center) {
			Intent intent = new Intent(this, MessageCenterActivity.class);
			if (devices != null) {
				// The devices are sent as a Device array, which is Serializable, instead of as the
				// List.
				intent.putExtra(MessageCenterFragment.EXTRA_DEVICES, (Serializable) devices.toArray(new Device[devices.size()]));
			}
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Subscribe
	public void onGetEvents(MessageCenterEvent.GetEvents event) {
		if (event.response.isSuccessfull()) {
			// A successful response with no data counts as 0 messages, and failed responses leave
			// the badge unchanged.
			int msgCount = event.eventCount.data != null ? event.eventCount.data.getCount().intValue() : 0;
			updateNotificationsCounter(mMenu, msgCount);
		}
	}

}
