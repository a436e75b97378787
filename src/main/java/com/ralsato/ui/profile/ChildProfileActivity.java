/*
 * Hosts the profile fragment for one device passed in the launching intent, and acts as that
 * fragment's callback for editing, failures and an uninitialized device. It subscribes to the
 * event bus only between onStart and onStop, finishing itself on a settings-dialog OkayEvent and
 * updating a message-center badge from GetEvents. The badge first shows the count stored in
 * preferences and is then replaced by the count from each successful event.
 */
package com.ralsato.ui.profile;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralsato.AppPreferencesManager;
import com.ralsato.R;
import com.ralsato.api.FilipErrorList;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Device;
import com.ralsato.service.MessageCenterService;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.ui.ErrorDialogFragment;
import com.ralsato.ui.SingleFragmentActivity;
import com.ralsato.ui.settings.SettingsErrorDialog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ChildProfileActivity extends SingleFragmentActivity implements ChildProfileFragment.Callback, ErrorDialogFragment.ErrorDialogListener
{
	private static final String TAG_ERROR_DIALOG = ChildProfileActivity.class.getName() + ".ErrorDialog";

	public static final String EXTRA_DEVICE = "device";

	@Inject Bus bus;
	@Inject MessageCenterService messageCenterService;
	@Inject AppPreferencesManager preferencesManager;

	private Device theDevice;
	private Menu mMenu;

	@Override
	protected Fragment createFragment()
	{
		return ChildProfileFragment.newInstance(theDevice);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The device is read before super.onCreate, so it is already set if createFragment is
		// called from there.
		theDevice = (Device)getIntent().getSerializableExtra(EXTRA_DEVICE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		bus.register(this);
		// On the first start the options menu has not been created yet, so the stored count is
		// applied later in onCreateOptionsMenu; on later starts this refreshes the badge.
		if(mMenu != null)
			CheckNotificationsCounter();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		bus.unregister(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		mMenu = menu;
		getMenuInflater().inflate(R.menu.map, menu);
		if(mMenu != null)
		{
			final MenuItem menuItem = menu.findItem(R.id.action_message_center);

			if(menuItem != null)
			{
				// A custom action view does not trigger item selection itself, so taps on it are
				// forwarded to onOptionsItemSelected.
				menuItem.getActionView().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onOptionsItemSelected(menuItem);
					}
				});
			}
		}
		CheckNotificationsCounter();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id == R.id.action_message_center)
		{
			List<Device> devices = new ArrayList<Device>();
			devices.add(theDevice);

			Intent intent = new Intent(this, MessageCenterActivity.class);
			// The single device is sent as a one-element Device array under the message center's
			// devices key.
			intent.putExtra(MessageCenterFragment.EXTRA_DEVICES, (Serializable)devices.toArray(new Device[devices.size()]));

			startActivity(intent);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void edit(Device device)
	{
		Intent intent = new Intent(this, ChildProfileEditActivity.class);
		intent.putExtra(ChildProfileEditActivity.ARG_DEVICE, device);
		startActivity(intent);
	}

	@Override
	public void failed(Device device, FilipErrorList errors)
	{
		ErrorDialogFragment.newInstance(errors).show(getFragmentManager(), TAG_ERROR_DIALOG);
	}

	@Override
	public void uninitialized(Device device)
	{
		SettingsErrorDialog.uninitializedDialog().show(this.getFragmentManager(), "Settings-Error-Dialog");
	}

	@Override
	public void onDialogDismiss()
	{
		// Closing the error dialog closes the whole profile screen.
		finish();
	}
	
	@Subscribe
	public void onOkay(SettingsErrorDialog.OkayEvent event)
	{
		finish();
	}

	// ------------MessageCenter Counter-------------
	@Subscribe
	public void onGetEvents(MessageCenterEvent.GetEvents event)
	{
		if(event.response.isSuccessfull())
		{
			// A response with no data counts as 0, which hides the badge; unsuccessful responses
			// leave the badge unchanged.
			int count = ((event.eventCount.data != null)?event.eventCount.data.getCount().intValue(): 0);
			updateNotificationsCounter(count);
		}
	}

	private void updateNotificationsCounter(int counter)
	{
		if(mMenu != null)
		{
			MenuItem menuItem = mMenu.findItem(R.id.action_message_center);
			if(menuItem != null)
			{
				TextView notificationCounter = (TextView)menuItem.getActionView().findViewById(R.id.counter_badge);

				if(notificationCounter != null)
				{
					// For example, a count of 3 shows the badge with the text "3", and a count of
					// 0 hides it with GONE.
					boolean isVisible = (counter > 0);
					notificationCounter.setVisibility((isVisible)?View.VISIBLE: View.GONE);
					notificationCounter.setText(String.valueOf(counter));

				}
			}
		}
	}

	private void CheckNotificationsCounter()
	{
		// Uses the last count saved in preferences, so a value appears before any fresh event
		// arrives.
		int c = preferencesManager.getLastNotificationsCounter();
		updateNotificationsCounter(c);
	}
}
