/*
 * Shows the settings menu: three fixed entries, plus one row per device that is built when the
 * device list arrives on the event bus. onCreateView only requests the devices. The answer is a
 * DeviceEvent.All handled by onGetDevices, while the fragment is registered between onResume and
 * onPause. Each device row loads its photo through deviceApi asynchronously. Every user choice
 * goes to the host activity through Callbacks, so onCreate rejects a host that does not implement
 * it.
 */
package com.ralsato.ui.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.RoundedImageView;
import com.ralsato.R;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.Collection;

import javax.inject.Inject;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class SettingsFragment extends BaseFragment {

  /**
   * Taken from the host in onCreate; the handlers below call it without a null check.
   */
  private Callbacks callbacks;

  @Inject
  DeviceService deviceService;
  @Inject
  DeviceApi deviceApi;
  /**
   * Holds the latest list from the bus and is replaced on each event.
   */
  private Collection<Device> devices;

  public interface Callbacks {
    void editWatchSettings(Device device);
    void editWatchPermissions(Device device);
    void editUnitsAndPushNotifications();
    void editMyProfile();
    void editContacts();
  }

  public static SettingsFragment newInstance() {
    return new SettingsFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!(getActivity() instanceof Callbacks)) {
      throw new IllegalArgumentException(
          "Activity should be an instance of SettingsFragment.Callbacks.");
    }
    callbacks = (Callbacks) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings, container, false);

    ButterKnife.bind(this, view);

    // The result does not come back here; it arrives later as DeviceEvent.All in onGetDevices.
    deviceService.getDevices();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    registerForEvents();
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterForEvents();
  }

  @Subscribe
  public void onGetDevices(DeviceEvent.All event) {
    this.devices = event.theDevices;

    // If no view exists when the event arrives, the list is still stored but no rows are built.
    if (getView() != null) {
      // The root's parent only supplies layout params for inflation; rows are attached to
      // device_container, not to it.
      ViewGroup parent = (ViewGroup) getView().getParent();
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      final ViewGroup deviceContainer = (ViewGroup) getView().findViewById(R.id.device_container);
      // Rows are appended after whatever the container already holds, in the collection's
      // iteration order.
      for (Device device : devices) {
        deviceContainer.addView(newDeviceView(inflater, parent, device));
      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  public void handleEditWatchSettings(Device device) {
    callbacks.editWatchSettings(device);
  }

  @OnClick(R.id.setting_units_and_push_notifications)
  public void handleUnitsAndPushNotifications() {
    callbacks.editUnitsAndPushNotifications();
  }

  @OnClick(R.id.setting_profile)
  public void handleEditMyProfile() {
    callbacks.editMyProfile();
  }

  @OnClick(R.id.setting_contacts)
  public void handleContacts() {
    callbacks.editContacts();
  }

  private View newDeviceView(LayoutInflater inflater, ViewGroup container, Device device) {
    // attachToRoot is false because the caller adds the row to the container itself.
    View row = inflater.inflate(R.layout.nav_device_row_item, container, false);

    TextView deviceNameView = (TextView) row.findViewById(R.id.device_first_name);
    deviceNameView.setTextColor(getResources().getColor(R.color.darkgray, null));
    deviceNameView.setText(device.getFirstName());

    final RoundedImageView imageView = (RoundedImageView) row.findViewById(R.id.device_photo);

    // The photo request finishes later, so the final imageView is captured for the callback.
    deviceApi.getChildImage(device.getId().intValue(), new ResponseCallback() {
      @Override
      public void success(Response response) {
        try {
          // Decodes the response body straight into a Bitmap; if the data cannot be decoded,
          // BitmapFactory returns null and the image is cleared.
          Bitmap bitmap = BitmapFactory.decodeStream(response.getBody().in());
          imageView.setImageBitmap(bitmap);
          imageView.invalidate();
        } catch (IOException exception) {
          // Only stream-read errors reach this catch; request failures go to failure below.
          Timber.e("Error when retrieving child image: " + exception.getMessage());
        }
      }

      @Override
      public void failure(RetrofitError error) {
      }
    });

    // The lambda captures this row's device, so each row opens the watch settings for its own
    // device.
    row.setOnClickListener(view->handleEditWatchSettings(device) );
    return  row;
  }

}
