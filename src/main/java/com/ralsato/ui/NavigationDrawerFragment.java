package com.ralsato.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.RoundedImageView;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.model.Device;
import com.ralsato.ui.profile.ChildProfileActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.EditProfileActivity;
import com.ralsato.ui.support.SupportActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseFragment {

  private static final String TAG = NavigationDrawerFragment.class.getName();

  @Inject AccountApi accountApi;
  @Inject DeviceApi deviceApi;
  @Inject SessionManager sessionManager;
  @BindView(R.id.nav_drawer_devices) LinearLayout devicesLayout;

  /**
   * Filled either by the onResume fetch or by the refresh broadcast, and whichever arrives last
   * wins. It stays null until one arrives, and updateDevices is only called after an assignment.
   */
  private List<Device> devices;

  private ActionBarDrawerToggle drawerToggle;
  private DrawerLayout drawerLayout;
  private View fragmentContainerView;

  private BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override public void onReceive(Context context, Intent intent) {

      // The extra must be a Device[]; any other type fails this cast. The copy gives a list that
      // can be changed.
      Device[] deviceArray = (Device[]) intent.getSerializableExtra("com.ralsato.service.extra.devices");
      devices = new ArrayList<Device>(Arrays.asList(deviceArray));

      // prevent 'updateDevices' being called when the fragment hasn't been added to the Activity
      if (isAdded()) {
        updateDevices();
      }
    }
  };

  public static NavigationDrawerFragment newInstance() {
    NavigationDrawerFragment fragment = new NavigationDrawerFragment();
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Indicate that this fragment would like to influence the set of actions in the action bar.
    setHasOptionsMenu(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Get the view
    View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

    // Inject widgets
    ButterKnife.bind(this, view);

    // Return the view
    return view;
  }

  @Override public void onResume() {
    super.onResume();

    // Only signed-in users fetch here. While resumed, the broadcast can still supply the list.
    if (isSignedIn()) {
      deviceApi.getDevices(new Callback<List<Device>>() {

        @Override public void success(List<Device> returnedDevices, Response response) {
          // The response may arrive after the fragment is detached, hence the isAdded check before
          // touching views.
          NavigationDrawerFragment.this.devices = returnedDevices;

          // prevent 'updateDevices' being called when the fragment hasn't been added to the Activity
          if (isAdded()) {
            updateDevices();
          }
        }

        @Override public void failure(RetrofitError error) {
          Timber.e("Unable to fetch devices.", error.getMessage());
        }
      });
    }

    // Paired with the unregister in onPause, so refresh broadcasts update the list only while the
    // fragment is resumed.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.ralsato.service.action.onRefresh"));
  }

  @Override public void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle gets first chance, so taps on the drawer icon open or close the drawer.
    if (drawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    if (item.getItemId() == R.id.action_settings) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Users of this fragment must call this method to set up the navigation drawer interactions.
   *
   * @param fragmentId   The android:id of this fragment in its activity's layout.
   * @param drawerLayout The DrawerLayout containing this fragment's UI.
   */
  public void setUp(int fragmentId, DrawerLayout drawerLayout) {

    // Must be called once the fragment is attached, and before any configuration change or menu
    // tap. onConfigurationChanged and onOptionsItemSelected use drawerToggle without a null check.
    fragmentContainerView = getActivity().findViewById(fragmentId);
    this.drawerLayout = drawerLayout;

    // Set up the drawer shadow
    this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

    // Set up the action bar
    getActionBar();

    // Create the drawer toggle
    drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.drawable.ic_drawer, 0, 0) {

      @Override public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        // Drawer callbacks can fire after detach, when getActivity() is null.
        if (!isAdded()) {
          return;
        }

        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }

      @Override public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        if (!isAdded()) {
          return;
        }

        getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
      }
    };

    // Add the toggle to the drawer and then sync the state
    this.drawerLayout.post(new Runnable() {

      @Override public void run() {
        drawerToggle.syncState();
      }
    });
    this.drawerLayout.setDrawerListener(drawerToggle);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Forward configuration changes to the drawer toggle
    drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @OnClick(R.id.nav_drawer_map) public void handleMap() {
    if (isDrawerOpen()) {
      // This only closes the drawer; it starts no activity.
      drawerLayout.closeDrawer(fragmentContainerView);
    }
  }

  @OnClick(R.id.nav_drawer_contacts) public void handleContacts() {
    startActivity(new Intent(getActivity(), ContactListActivity.class));
  }

  @OnClick(R.id.nav_drawer_safezones) public void handleSafeZones() {
    startActivity(new Intent(getActivity(), SafeZoneActivity.class));
  }

  @OnClick(R.id.nav_drawer_my_account) public void handleMyAccount() {
    startActivity(new Intent(getActivity(), EditProfileActivity.class));
  }

  @OnClick(R.id.nav_drawer_add) public void handleAddDevice() {
  }

  @OnClick(R.id.nav_drawer_support) public void handleSupport() {
    startActivity(new Intent(getActivity(), SupportActivity.class));
  }

  @OnClick(R.id.nav_drawer_logout) public void handleLogout() {

    // Destroy the local session immediately
    String accessToken = sessionManager.current().getAccessToken();
    // The token is read first because destroy clears the current session.
    sessionManager.destroy();

    // Destroy the session via API and clear the user id from the preferences
    final Context appContext = getActivity().getApplicationContext();
    accountApi.logout("Bearer " + accessToken, new ResponseCallback() {

      @Override public void success(Response response) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (preferences != null) {
          preferences.edit().putInt("userId", 0).apply();
        }
      }

      @Override public void failure(RetrofitError error) {
        Timber.e("Unable to destroy session.");
      }
    });

    // Redirect to Welcome and clear history
    Intent intent = new Intent(getActivity(), WelcomeActivity.class);
    // Together these clear the back stack above WelcomeActivity, so Back does not return to
    // signed-in screens.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    getActivity().finish();
  }

  /**
   * Returns whether the navigation drawer is open.
   */
  public boolean isDrawerOpen() {
    // Returns false before setUp has supplied the layout.
    return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
  }

  /**
   * returns the action bar instance.
   */
  private ActionBar getActionBar() {
    return getActivity().getActionBar();
  }

  /**
   * Adds devices to the drawer.
   */
  private void updateDevices() {

    // Remove any existing devices from the layout
    devicesLayout.removeAllViews();

    // Loop through the devices and add them to the layout
    for (final Device device : devices) {

      // Get device layout
      View view = getActivity().getLayoutInflater().inflate(R.layout.nav_device_row_item, null);

      // Process the device
      populateDevice(view, device);

      // Add click handler to open the child profile
      view.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          onDeviceSelected(device);
        }
      });

      // Add device to layout
      devicesLayout.addView(view);
    }
  }

  /**
   * Populate an individual device view.
   *
   * @param view   A {@code View} to populate.
   * @param device Contains device data to add to the view.
   */
  private void populateDevice(View view, Device device) {

    // Set user on device
    ((TextView) view.findViewById(R.id.device_first_name)).setText(device.getFirstName());

    // Set battery level
    ((TextView) view.findViewById(R.id.device_battery_level)).setText(String.valueOf(device.getBatteryLevel()) + "%");

    // Set battery indicator colour and symbol
    TextView batteryIndicator = ((TextView) view.findViewById(R.id.device_battery_indicator));
    batteryIndicator.setTextColor(BatteryUtil.getBatteryColor(device.getBatteryLevel()));
    batteryIndicator.setText(BatteryUtil.getBatterySymbol(device.getBatteryLevel()));

    // Show the guest indicator if needed
    if (device.isGuest()) {
      // Only ever made visible. Each rebuild inflates fresh rows, so non-guests keep the layout's
      // default state.
      ImageView guestIndicator = ((ImageView) view.findViewById(R.id.guest_indicator));
      guestIndicator.setVisibility(View.VISIBLE);
    }

    // Show the alert icon if an OTA update and not a guest
    if (device.isOtaReady() && !device.isGuest()) {
      view.findViewById(R.id.device_alert).setVisibility(View.VISIBLE);
    }

    // Add the child image
    deviceApi.getChildImage(device.getId().intValue(), new ResponseCallback() {

      @Override public void success(Response response) {
        try {
          // decodeStream returns null when the data cannot be decoded.
          Bitmap bitmap = BitmapFactory.decodeStream(response.getBody().in());
          RoundedImageView avatar = (RoundedImageView) view.findViewById(R.id.device_photo);
          avatar.setImageBitmap(bitmap);
        } catch (IOException e) {
          Timber.e("Error when retrieving child image: " + e.getMessage());
        }
      }

      @Override public void failure(RetrofitError error) {
        // Do nothing
      }
    });
  }

  /**
   * Called when a device has been selected.
   *
   * @param device The device that has been selected.
   */
  private void onDeviceSelected(Device device) {
    // Launch child profile view
    Intent intent = new Intent(getActivity(), ChildProfileActivity.class);
    // This compiles only because Device is Serializable or Parcelable, and ChildProfileActivity
    // reads it under the key "device".
    intent.putExtra("device", device);
    startActivity(intent);

    // Close the drawer
    drawerLayout.closeDrawer(fragmentContainerView);
  }
}
