/*
 * Lets the user choose which other devices are assigned to one device, and saves that choice.
 * onResume shows a spinner and requests contacts. onGetContacts collects the ids already assigned
 * to the device from contacts it owns, then requests all devices. onGetDevices keeps the non-guest
 * devices other than the device itself and builds one switch row per device, checked where
 * assigned. onSave reads each switch back through its tag and sends selected and unselected ids,
 * and the save result closes the screen through Callback.
 */
package com.ralsato.ui.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.RoundedImageView;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.model.Device;
import com.ralsato.model.contact.AddDevices;
import com.ralsato.model.contact.Contact;
import com.ralsato.model.contact.ContactList;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.ContactEvent;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

public class AssignContactsFragment extends BaseFragment {
  private static final String ARG_DEVICE = "theDevice";

  /**
   * The host activity, set in onCreate; it receives success and cancel.
   */
  private Callback callback;
  private Device theDevice;
  /**
   * Ids of devices already assigned to theDevice. Rebuilt on every contacts result and used only
   * to preset switches.
   */
  private List<Integer> assignedDevicesList = new ArrayList<>();
  /**
   * The devices shown as rows. onSave walks this same list to read the switches.
   */
  private List<Device> availableDevicesList = new ArrayList<>();
  @Inject
  ImageManager imageManager;

  @Inject
  ImageStore imageStore;

  @Inject
  DeviceService deviceService;

  @Inject
  ContactService contactService;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.activity_spinner)
  ProgressBar progressBar;

  @BindView(R.id.target_radio)
  RadioGroup radioTarget;

  @BindView(R.id.layout_contacts)
  ViewGroup layout_contacts;

  @BindView(R.id.layout_devices)
  ViewGroup layout_devices;

  @BindView(R.id.contacts_container)
  LinearLayout contactsContainer;

  @BindView(R.id.devices_container)
  LinearLayout devicesContainer;

  @BindView(R.id.ImageView_DevicePhoto)
  ImageView imageView_DevicePhoto;

  @BindView(R.id.TextView_DeviceName)
  TextView textView_DeviceName;

  @BindView(R.id.save)
  Button saveButton;

  /**
   * The device travels as a serializable argument, and onCreate reads it back.
   */
  public static AssignContactsFragment newInstance(Device device) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_DEVICE, device);
    AssignContactsFragment fragment = new AssignContactsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Timber.i(">>> Display view Connect Devices");

    // Fails fast if the host cannot receive the success or cancel calls.
    if (!(getActivity() instanceof Callback)) {
      throw new ClassCastException(getActivity().toString() + " must implement Callback");
    }
    callback = (Callback) getActivity();

    // Without arguments theDevice stays null. populate, onSave and onGetDevices all call methods
    // on it.
    if (getArguments() != null) {
      theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_assign_contacts, container, false);
    ButterKnife.bind(this, v);

    // The cast requires an AppCompatActivity host.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // The action bar title is hidden, and the title is set on the toolbar and then centered.
      activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
      toolbar.setTitle(R.string.assign_contacts_title_activity);
    }
    centerToolbarTitle(toolbar);

    // The toolbar's back arrow counts as cancel.
    toolbar.setNavigationOnClickListener(v1 -> callback.onAssignContactsCanceled());
    radioTarget.setOnCheckedChangeListener(mOnCheckedChangeListener);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    registerForEvents();

    // The spinner stays up until onGetDevices hides it.
    ShowLoading(true);

    Timber.i("Getting contacts list...");
    // The answer arrives as ContactEvent.GetContacts in onGetContacts.
    contactService.contacts();

    populate();
  }

  List<Contact> contactsList = new ArrayList<>();

  @Override
  public void onPause() {
    super.onPause();
    unregisterForEvents();
  }

  @OnClick(R.id.save)
  public void onSave() {
    Timber.i("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
    Timber.i(String.format(Locale.US, "Saving devices assigned for device #%d %s", theDevice.getId(), theDevice.getFirstName()));
    AddDevices addDevices = new AddDevices();
    List<Integer> selectedDevicesIds = new ArrayList<>();
    List<Integer> unselectedDevicesIds = new ArrayList<>();

    addDevices.setOwnerId(theDevice.getId());
    addDevices.setFirstName(theDevice.getFirstName());
    addDevices.setLastName(theDevice.getLastName());
    addDevices.setPhone(theDevice.getGsmNumber());

    // Only devices that have a switch in the container are reported. Each switch is found by the
    // device id stored as its tag. For example, with rows for devices 3 and 7 and only 3 checked,
    // selected is [3] and unselected is [7].
    for (Device device : availableDevicesList) {
      Switch btnStatus = devicesContainer.findViewWithTag(device.getId());

      if (btnStatus != null) {
        if (btnStatus.isChecked()) {
          selectedDevicesIds.add(device.getId());
        } else {
          unselectedDevicesIds.add(device.getId());
        }
      }
    }

    addDevices.setSelectedDevices(selectedDevicesIds);
    addDevices.setUnselectedDevices(unselectedDevicesIds);

    Timber.i(String.format(Locale.US, " -> The device #%d %s has no device assigned.", theDevice.getId(), theDevice.getFirstName()));

    // The outcome arrives in onAssignDevices.
    contactService.addDevices(addDevices);
    Timber.i("-------------------------------------------------------------");
  }

  @Subscribe
  public void onGetContacts(ContactEvent.GetContacts event) {
    // Reset before the success check, so a failed load leaves no device assigned.
    assignedDevicesList = new ArrayList<>();
    if (event.response.isSuccessfull()) {
      ContactList list = event.contactList;
      Timber.i(String.format(Locale.US, "-> Contacts list succeeded!. %d contacts found.", list.data().contacts().size()));
      contactsList = new ArrayList<>();

      if (theDevice != null) {
        Iterator<Contact> it = list.data().contacts().iterator();

        while (it.hasNext()) {
          Contact contact = it.next();

          // A contact contributes only if it is a device contact owned by theDevice. compareTo
          // compares the id values, not references. With theDevice id 5, a contact owned by device
          // 5 with devices [2, 9] adds 2 and 9.
          if (contact.isDevice() && theDevice.getId().compareTo(contact.getOwnerDeviceId()) == 0) {
            assignedDevicesList.addAll(contact.getDevices());
          }
        }

        Timber.i("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
        Timber.i(String.format(Locale.US, "Devices assigned for device #%d %s", theDevice.getId(), theDevice.getFirstName()));

        Iterator<Integer> iDevices = assignedDevicesList.iterator();
        while (iDevices.hasNext()) {
          Integer id = iDevices.next();

          Timber.i(" - #" + id);
        }

        // An empty result is only logged; every switch then starts unchecked.
        if (assignedDevicesList.size() == 0) {
          Timber.e(String.format(Locale.US, " -> The device #%d %s has no device assigned.", theDevice.getId(), theDevice.getFirstName()));
        }
        Timber.i("-------------------------------------------------------------");
      }
      populateContacts();

      Timber.i("Getting devices list...");
      // Devices are requested only after contacts are processed, so assignedDevicesList is ready
      // when the rows are built.
      deviceService.getDevices();
    } else {
      Toast.makeText(getActivity(), "Failed to load contacts.", Toast.LENGTH_SHORT).show();
      Timber.e("Failed to load contacts. " + event.response.message);

      // A failed contacts load closes the screen.
      callback.onAssignContactsCanceled();
    }
  }

  @Subscribe
  public void onGetDevices(DeviceEvent.All event) {
    // Cleared first, so repeated events do not duplicate rows.
    availableDevicesList.clear();
    for (Device d : event.theDevices) {
      // Guests and theDevice itself are excluded, the same filter populateDevices applies.
      if (!d.isGuest() && d.getId().compareTo(theDevice.getId()) != 0) {
        availableDevicesList.add(d);
      }
    }

    Timber.i(String.format(Locale.US, "-> Devices list succeeded!. %d device(s) found.", availableDevicesList.size()));
    Timber.i("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");

    Timber.i(String.format(Locale.US, "Devices available for device #%d %s", theDevice.getId(), theDevice.getFirstName()));
    for (Device d : availableDevicesList) {
      Timber.i(String.format(Locale.US, " - #%d %s", d.getId(), d.getFirstName()));
    }
    Timber.i("-------------------------------------------------------------");

    populateDevices();
    // The spinner hides only after the rows are built.
    ShowLoading(false);
  }

  @Subscribe
  public void onAssignDevices(ContactEvent.AddDevices event) {
    if (event.response.isSuccessfull()) {
      Timber.i("-> Assigned devices saved successfully.");
      callback.onAssignContactsSucceeded();
    } else {
      String error = event.response.message;

      String stringDetails = event.response.data;

      // Details are appended only for invalid or missing parameter messages. For example, "Missing
      // parameter" with data "phone" becomes "Missing parameter: phone".
      if (!TextUtils.isEmpty(error) && (error.contains("Invalid parameter") || error.contains("Missing parameter"))) {
        if (!TextUtils.isEmpty(stringDetails)) {
          error += ": " + stringDetails;
        }
      }
      
      // On failure the screen stays open, so the user can retry.
      Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
      Timber.e("Error when saving assigned devices: " + error);
    }
  }

  /**
   * Switches between the devices and contacts panels and rebuilds the one shown. Rebuilding
   * devices keeps any switch states already shown.
   */
  protected RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      switch (checkedId) {
        case R.id.radio_devices:
          layout_contacts.setVisibility(View.GONE);

          layout_devices.setVisibility(View.VISIBLE);
          populateDevices();
          break;
        case R.id.radio_contacts:
          layout_devices.setVisibility(View.GONE);

          layout_contacts.setVisibility(View.VISIBLE);
          populateContacts();
          break;
      }
    }
  };

  public interface Callback {
    void onAssignContactsSucceeded();

    void onAssignContactsCanceled();
  }

  /**
   * The spinner and the devices container are always shown in opposite states.
   */
  private void ShowLoading(boolean show) {
    devicesContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void populate() {
    // The header photo comes from imageManager and is drawn as a circle.
    Bitmap bitmap = imageManager.getImage(theDevice);
    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
    drawable.setCircular(true);
    imageView_DevicePhoto.setImageDrawable(drawable);

    textView_DeviceName.setText(String.format("%s %s", theDevice.getFirstName(), theDevice.getLastName()));
  }

  private void populateContacts() {
    contactsContainer.removeAllViews();
  }

  private void populateDevices() {
    // Keep the state of switches already shown so a reload does not discard the user's choices.
    Map<Integer, Boolean> previousChecks = shownSwitchStates(devicesContainer, availableDevicesList);
    devicesContainer.removeAllViews();

    //Devices
    for (Device dev : availableDevicesList) {
      // Repeats the filter from onGetDevices, so only non-guest devices other than theDevice get
      // rows.
      if (!dev.isGuest() && dev.getId().compareTo(theDevice.getId()) != 0) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.assign_contacts_row, devicesContainer, false);

        final RoundedImageView devicePhoto = view.findViewById(R.id.device_photo);
        // Loaded asynchronously. A null bitmap on success falls back to the default photo. On
        // failure imageManager's image is tried first, then the default photo.
        imageStore.getDeviceImage(dev, new ImageStore.ImageCallback() {
          @Override
          public void success(Bitmap bitmap) {
            if (bitmap == null) {
              bitmap = imageManager.getDefaultPhoto(dev);
            }
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(devicePhoto.getResources(), bitmap);
            drawable.setCircular(true);
            devicePhoto.setImageDrawable(drawable);
          }

          @Override
          public void failure() {
            Bitmap bitmap = imageManager.getImage(dev);
            if (bitmap == null) {
              bitmap = imageManager.getDefaultPhoto(dev);
            }
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(devicePhoto.getResources(), bitmap);
            drawable.setCircular(true);
            devicePhoto.setImageDrawable(drawable);
          }
        });

        TextView firstName = view.findViewById(R.id.device_first_name);
        firstName.setText(dev.getFirstName());

        Switch btnStatus = view.findViewById(R.id.device_active);
        // The device id as tag is how onSave finds this switch again.
        btnStatus.setTag(dev.getId());

        boolean isDeviceAssigned = false;
        // The loop does not stop at a match; the flag ends true if the id appears anywhere in the
        // list.
        for (int deviceId : assignedDevicesList) {
          if (dev.id.compareTo(deviceId) == 0) {
            isDeviceAssigned = true;
          }
        }

        // Precedence is: a state already shown, then assigned, then unchecked. So a switch the
        // user turned off for an assigned device stays off after the panel is rebuilt.
        if (previousChecks.containsKey(dev.getId())) {
          // A row already shown keeps its state.
          btnStatus.setChecked(previousChecks.get(dev.getId()));
        } else if (isDeviceAssigned) {
          btnStatus.setChecked(true);
        } else {
          btnStatus.setChecked(false);
        }

        devicesContainer.addView(view);
      }
    }
    // Save becomes enabled once the rows exist.
    updateSaveButton(true);
  }

  /**
   * Enabled gives a full-color background with white text. Disabled gives a grey border with the
   * disabled text color, and the button stops taking clicks.
   */
  private void updateSaveButton(boolean isEnabled) {
    Drawable background;
    int textColor = getActivity().getColor(R.color.button_disable_state);

    if (isEnabled) {
      background = getActivity().getDrawable(R.drawable.background_button_round_full_color);
      textColor = getActivity().getColor(R.color.white);
    } else {
      background = getActivity().getDrawable(R.drawable.background_button_round_border_grey);
    }

    saveButton.setBackground(background);
    saveButton.setTextColor(textColor);
    saveButton.setEnabled(isEnabled);
  }
}
