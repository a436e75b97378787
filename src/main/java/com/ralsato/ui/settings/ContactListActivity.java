/*
 * Hosts the contact list fragment for one device, sends its add and edit requests to
 * ContactEditActivity, and shows a guardian popup when an edit result reports a role change. The
 * device comes in as an intent extra, and the device list loaded from DeviceService is handed to
 * the message center and used for the primary-user flag. The message-center badge is refreshed on
 * resume and on menu creation. It is updated from bus events only while the activity is
 * registered, between onResume and onPause.
 */
package com.ralsato.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsato.R;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Device;
import com.ralsato.model.contact.Contact;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ContactListActivity extends SingleFragmentActivity implements
		ContactListFragment.Callbacks {


	/**
	 * Prefixing the key with the class name keeps it from clashing with other extras on the same
	 * intent.
	 */
	public static final String EXTRA_DEVICE = ContactListActivity.class.getName() + ".theDevice";
	/**
	 * Both request codes are handled the same way in onActivityResult; they only tell the callers
	 * apart.
	 */
	public static final int ADD_CONTACT = 100;
	public static final int EDIT_CONTACT = 200;

	@Inject DeviceService deviceService;
	@Inject Bus bus;

	List<Device> devices;
	private Device theDevice;
	private Menu mMenu;

	
	@Override
	protected Fragment createFragment() {
		// theDevice is null here if the launching intent carried no EXTRA_DEVICE.
		return ContactListFragment.newInstance(theDevice);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate so that theDevice is already set if createFragment runs
		// during the base class's creation.
		theDevice = (Device)getIntent().getSerializableExtra(EXTRA_DEVICE);
		super.onCreate(savedInstanceState);
		timber.log.Timber.i("ContactListActivity: onCreate()");

		devices = new ArrayList<>();
		// The list is filled once at creation and is not reloaded on resume.
		devices.addAll(deviceService.getListDevices());

	}

	@Override
	public void onResume() {
		super.onResume();
		// onGetEvents receives bus events only while registered, so badge updates stop while the
		// activity is paused.
		bus.register( this );
		CheckNotificationsCounter(mMenu);
	}


	@Override
	public void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		// Kept so that onResume and bus events can update the badge after the menu exists.
		mMenu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);

		if (menu != null) {
			MenuItem onoffButton = menu.findItem(R.id.action_message_center);
			if(onoffButton != null) {
				// Forward clicks on the action view to the menu handler.
				onoffButton.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks on the custom action view would not reach onOptionsItemSelected
						// on their own, so they are forwarded with the same item.
						onOptionsItemSelected(onoffButton);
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
			Intent intent = new Intent(this, MessageCenterActivity.class);

			if(devices != null) {
				// A Device array is Serializable, and the cast picks the putExtra overload that
				// stores it that way.
				intent.putExtra(MessageCenterFragment.EXTRA_DEVICES,
						(Serializable) devices.toArray(new Device[devices.size()]));
			}

			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Subscribe
	public void onGetEvents(final MessageCenterEvent.GetEvents event) {
		if(event.response.isSuccessfull()) {
			// A successful response with no data counts as zero notifications.
			int totalCount = event.eventCount.data != null ? event.eventCount.data.getCount().intValue() : 0;
			updateNotificationsCounter(mMenu, totalCount);
		}
	}


	@Override
	public void addContact() {
		Intent intent = new Intent(this, ContactEditActivity.class);
		startActivityForResult(intent, ADD_CONTACT);
	}

	@Override
	public void editContact(Contact contact) {
		startContactActivity(contact, EDIT_CONTACT);
	}

	/**
	 * Unlike addContact, which sends no extras, this passes the contact and whether the user is
	 * primary, derived from the device list.
	 */
	private void startContactActivity(Contact contact, int requestcode) {
		
		Intent intent = new Intent(this, ContactEditActivity.class);
		intent.putExtra("theContact", contact);
		intent.putExtra("PrimaryUser", isPrimaryUser(devices));
		startActivityForResult(intent, requestcode);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and results without "account_present" are ignored.
		if((requestCode == ADD_CONTACT || requestCode == EDIT_CONTACT) 
				&& resultCode == Activity.RESULT_OK && data != null && data.hasExtra("account_present")) {

			boolean flag_account = data.getBooleanExtra("account_present", false);
			boolean flag_contact_role_guardian = data.getBooleanExtra("ContactRoleChanged", false);
			Contact contact;
			contact = (Contact)data.getSerializableExtra("theContact");

			timber.log.Timber.i("Show Guardian info = " + flag_contact_role_guardian );

			// The popup appears only when the edit screen reports a role change. A missing
			// "account_present" value counts as no account.
			if(flag_contact_role_guardian) {
				if( contact != null)
					showGuardianInformation(contact, flag_account);
				else
					timber.log.Timber.e("Invalid contact for Guardian information.");
			}
		}
	}


	private void showGuardianInformation( Contact contact, boolean account_exists ) {
		timber.log.Timber.i("Show Guardian Information popup, account exists="+account_exists);

		// No root is given because the dialog supplies the parent when it installs the view.
		View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_guardian_contact_added, (ViewGroup) null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.contact_added_guardian_title);
		// The dialog cannot be cancelled, so it closes only through the OK button.
		builder.setCancelable(false);

		builder.setView(dialogView)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		Dialog dialog = builder.create();
		dialog.show();

		// The lookups follow show(), because the dialog's content view is in place only after that
		// call.
		TextView textViewEmail = (TextView) dialog.findViewById(R.id.Textview_Guardian_Email);
		if (textViewEmail != null) {
			textViewEmail.setText(String.format("(%s)", contact.getEmail()));
		}

		ImageView imageViewIcon = (ImageView) dialog.findViewById(R.id.ImageView_Guardian_Icon);
		if (imageViewIcon != null) {
			// With an account the icon is a check and the info text is hidden; without one it is
			// an exclamation and the text is shown.
			imageViewIcon.setImageDrawable(
					ContextCompat.getDrawable(this, account_exists ?
							R.drawable.ic_contact_check :
							R.drawable.ic_contact_exclamation));
		}

		TextView textViewGuardianInfos = (TextView) dialog.findViewById(R.id.TextView_Guardian_Infos);
		if (textViewGuardianInfos != null) {
			textViewGuardianInfos.setVisibility(account_exists ? View.GONE : View.VISIBLE);
		}
		
	}
	
}
