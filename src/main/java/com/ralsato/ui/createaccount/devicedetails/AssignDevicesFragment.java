/*
 * Shows one device, passed in through the fragment arguments, with its circular photo and name,
 * plus a switch row for each other non-guest device so the user can choose which to assign.
 * onResume registers for bus events, shows the spinner and asks for contacts. onGetContacts keeps
 * the contacts marked as devices and then asks for devices. onGetDevices rebuilds the rows and
 * hides the spinner. A radio group swaps between the devices panel and the contacts panel. The
 * host reads the user's choices through getAssignedContacts, which relies on each switch being
 * tagged with its device id.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.RoundedImageView;
import com.ralsato.ImageManager;
import com.ralsato.ImageUploaderUtil;
import com.ralsato.R;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.model.Device;
import com.ralsato.model.contact.Contact;
import com.ralsato.model.contact.ContactList;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.ContactEvent;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

public class AssignDevicesFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the device and onCreate reads it back.
     */
    private static final String ARG_DEVICE = "Device";

    @Inject
    DeviceService deviceService;

    @Inject
    ContactService contactService;

    @Inject
    ImageStore imageStore;

    @Inject
    ImageManager imageManager;

    @BindView(R.id.activity_spinner)
    ProgressBar progressBar;

    @BindView(R.id.ImageView_DevicePhoto)
    ImageView imageView_DevicePhoto;

    @BindView(R.id.TextView_DeviceName)
    TextView textView_DeviceName;

    @BindView(R.id.target_radio)
    RadioGroup radioTarget;

    @BindView(R.id.layout_devices)
    ViewGroup layout_devices;

    @BindView(R.id.layout_contacts)
    ViewGroup layout_contacts;

    @BindView(R.id.devices_container)
    LinearLayout devicesContainer;

    @BindView(R.id.contacts_container)
    LinearLayout contactsContainer;

    /**
     * Filled from the arguments in onCreate. populate() calls methods on it without a null check,
     * so the fragment needs a non-null device through newInstance.
     */
    private Device theDevice;

    /**
     * Last device list received from the service. Each DeviceEvent.All replaces it whole.
     */
    private List<Device> devicesList = new ArrayList<>();

    /**
     * Devices that got a row, in row order, so guests are left out. getAssignedContacts reads only
     * this list, so it must stay in step with the rows in devicesContainer.
     */
    private List<Device> availableDevicesList = new ArrayList<>();

    List<Contact> contactsList = new ArrayList<>();

    /**
     * Contacts whose isDevice() holds, rebuilt on each contacts reply. isDevice(Device, Device)
     * searches it.
     */
    List<Contact> ownerIdList = new ArrayList<>();

    /**
     * The device is serialized into the arguments bundle, so it is restored when the system
     * recreates the fragment.
     */
    public static AssignDevicesFragment newInstance(Device device) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_DEVICE, device);

        AssignDevicesFragment fragment = new AssignDevicesFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_assign_devices, container, false);

        // Fills the @BindView fields through AssignDevicesFragment_ViewBinding. It has to run
        // before radioTarget is used on the next line.
        ButterKnife.bind(this, view);

        radioTarget.setOnCheckedChangeListener(mOnCheckedChangeListener);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering comes before the request below, so the reply cannot arrive before this
        // fragment is listening.
        registerForEvents();

        // The spinner stays up through the whole chain: contacts first, then devices requested
        // from onGetContacts, and it is hidden only in onGetDevices.
        ShowLoading(true);
        contactService.contacts();

        populate();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here stops replies that arrive after the fragment leaves the screen from
        // touching its views.
        unregisterForEvents();
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All event) {
        // Clears the list and refills it rather than assigning the event's list, so the same list
        // object is kept.
        devicesList.clear();
        devicesList.addAll(event.theDevices);
        // Rows are rebuilt before the spinner is hidden, so the container becomes visible with its
        // new content.
        populateDevices();
        ShowLoading(false);
    }

    /**
     * ownerIdList is reset on every event, including failed ones. It is filled only when theDevice
     * is set, and only with contacts for which isDevice() holds. Devices are requested once the
     * contacts reply arrives, whether or not it succeeded.
     */
    @Subscribe
    public void onGetContacts(ContactEvent.GetContacts event) {
        ownerIdList = new ArrayList<>();
        if (event.response.isSuccessfull()) {
            ContactList contactList = event.contactList;
            contactsList = new ArrayList<>();

            if (theDevice != null) {
                for (Contact contact : contactList.data().contacts()) {
                    if (contact.isDevice()) {
                        ownerIdList.add(contact);
                    }
                }
            }

            populateContacts();

            deviceService.getDevices();
        } else {
            Toast.makeText(getActivity(), "Failed to load contacts.", Toast.LENGTH_SHORT).show();
            Timber.e("Failed to load contacts. " + event.response.message);

            deviceService.getDevices();
        }
    }

    /**
     * Shows either the spinner or the device rows, never both. For example, true hides
     * devicesContainer and shows progressBar.
     */
    private void ShowLoading(boolean show) {
        devicesContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void populate() {
        // Starts from the default photo for 0. It is replaced by the device's own photo, decoded
        // by ImageUploaderUtil, only when that photo string is non-empty.
        Bitmap defaultPhoto = imageManager.getDefaultPhoto(0);
        String photo = theDevice.getPhoto();

        if (!TextUtils.isEmpty(photo)) {
            defaultPhoto = ImageUploaderUtil.toBitmap(photo);
        }

        RoundedBitmapDrawable roundedBitmapDrawable =
                RoundedBitmapDrawableFactory.create(getResources(), defaultPhoto);

        roundedBitmapDrawable.setCircular(true);

        imageView_DevicePhoto.setImageDrawable(roundedBitmapDrawable);
        // Name shown as first name, a space and last name.
        textView_DeviceName.setText(theDevice.getFirstName() + " " + theDevice.getLastName());
    }

    private void populateContacts() {
        // Only empties the contacts panel. No contact rows are added back.
        contactsContainer.removeAllViews();
    }

    /**
     * True when some contact in ownerIdList lists targetDevice's id among its device ids and that
     * id differs from contact's id. For example, with target id 5, contact id 3 and an owner
     * listing [5], the result is true. With contact id 5 the result is false. break leaves only
     * the inner loop, but match, once true, stays true.
     */
    private boolean isDevice(Device contact, Device targetDevice) {
        boolean match = false;

        for (Contact contact_device : ownerIdList) {
            for (int tag_id : contact_device.getDevices()) {
                if ((targetDevice.getId().compareTo(tag_id) == 0) && (contact.getId().compareTo(tag_id) != 0)) {
                    match = true;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Each choice hides the other panel and rebuilds the one it shows. Ids other than the two
     * radios do nothing.
     */
    protected RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radio_contacts:
                            layout_devices.setVisibility(View.GONE);
                            layout_contacts.setVisibility(View.VISIBLE);
                            populateContacts();
                            break;
                        case R.id.radio_devices:
                            layout_contacts.setVisibility(View.GONE);
                            layout_devices.setVisibility(View.VISIBLE);
                            populateDevices();
                            break;
                        default:
                            break;
                    }
                }
            };

    private void populateDevices() {
        // Keep the state of switches already shown so a reload does not discard the user's choices.
        Map<Integer, Boolean> previousChecks = shownSwitchStates(devicesContainer, this.devicesList);
        // The old rows are removed only after their switch states are saved on the line above.
        devicesContainer.removeAllViews();
        availableDevicesList.clear();

        for (final Device device : this.devicesList) {
            // Guests get no row and are not added to availableDevicesList, so getAssignedContacts
            // never reports them.
            if (device.isGuest()) {
                continue;
            }

            // Inflated without attaching, so the row can be filled before addView adds it to the
            // container.
            View row = getActivity().getLayoutInflater()
                    .inflate(R.layout.assign_contacts_row, devicesContainer, false);

            final RoundedImageView photoView = (RoundedImageView) row.findViewById(R.id.device_photo);

            // The photo loads asynchronously and the callbacks draw into this row's photoView. On
            // success a null bitmap falls back to the device's default photo. On failure the
            // manager's image is tried first, then the default.
            imageStore.getDeviceImage(device, new ImageStore.ImageCallback() {
                @Override
                public void success(Bitmap bitmap) {
                    Bitmap photo = bitmap;
                    if (photo == null) {
                        photo = imageManager.getDefaultPhoto(device);
                    }

                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(photoView.getResources(), photo);

                    roundedBitmapDrawable.setCircular(true);

                    photoView.setImageDrawable(roundedBitmapDrawable);
                }

                @Override
                public void failure() {
                    Bitmap bitmap = imageManager.getImage(device);
                    if (bitmap == null) {
                        bitmap = imageManager.getDefaultPhoto(device);
                    }
                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(photoView.getResources(), bitmap);

                    roundedBitmapDrawable.setCircular(true);
                    photoView.setImageDrawable(roundedBitmapDrawable);
                }
            });

            ((TextView) row.findViewById(R.id.device_first_name))
                    .setText(device.getFirstName());

            // Each switch is tagged with its device id so validate() and getAssignedContacts() can
            // find it with findViewWithTag. If two devices share an id, both lookups find the same
            // switch. Every device starts out switched on, unless its row was already shown.
            Switch addedSwitch = (Switch) row.findViewById(R.id.device_active);
            addedSwitch.setTag(device.getId());
            addedSwitch.setChecked(true);
            // The containsKey check matters: get returns null for an unknown id, and unboxing that
            // null for setChecked would throw.
            if (previousChecks.containsKey(device.getId())) {
                addedSwitch.setChecked(previousChecks.get(device.getId()));
            }

            // The listener is attached after the initial setChecked calls, so restoring a state
            // does not fire validate for each row.
            addedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    validate();
                }
            });

            devicesContainer.addView(row);

            // The device is added only once its row is in the container, which keeps this list in
            // the same order as the rows.
            availableDevicesList.add(device);
        }

        validate();
    }

    /**
     * Looks up each available device's switch through its id tag. A device whose switch is not
     * found is passed over.
     */
    private void validate() {
        for (Device device : availableDevicesList) {
            Switch addedSwitch = (Switch) devicesContainer.findViewWithTag(device.getId());
            if (addedSwitch != null) {
                addedSwitch.isChecked();
            }
        }
    }

    /**
     * Clears both lists, then files each available device's id under assigned if its switch is on
     * and under unassigned if it is off. For example, devices 4 (on) and 7 (off) give [4] and [7]
     * and the method returns true. It returns false without touching anything if either list is
     * null, and returns false with both lists emptied if there are no available devices.
     */
    public boolean getAssignedContacts(List<Integer> assignedContactList, List<Integer> unassignedContactList) {
        boolean valid = false;
        if (assignedContactList != null && unassignedContactList != null) {
            assignedContactList.clear();
            unassignedContactList.clear();

            for (Device device : availableDevicesList) {
                Switch addedSwitch = (Switch) devicesContainer.findViewWithTag(device.getId());
                if (addedSwitch != null) {
                    boolean allow = addedSwitch.isChecked();
                    if (allow) {
                        assignedContactList.add(device.getId());
                    } else {
                        unassignedContactList.add(device.getId());
                    }
                }

                // Set for every device in availableDevicesList, even when its switch was not
                // found, so a true result means only that the list was non-empty.
                valid = true;
            }
        }
        return valid;
    }
}
