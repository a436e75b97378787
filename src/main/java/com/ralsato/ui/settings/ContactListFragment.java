/*
 * Shows a list of contacts, optionally narrowed to those linked to one device, and hosts the
 * navigation drawer that leads to the app's other screens. onResume asks ContactService and
 * UserService for data and shows a spinner. The list arrives later as a ContactEvent.GetContacts
 * event, which onGetContacts filters, groups into primary, guardian and other contacts, sorts and
 * hands to ContactListAdapter. One image request per contact then comes back through onGetImage.
 * Taps on a row or on the add button are passed to the hosting activity through Callbacks, and the
 * handlers share devices, contacts, contactBitmap and adapter.
 */
package com.ralsato.ui.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.model.contact.Contact;
import com.ralsato.model.contact.ContactList;
import com.ralsato.service.ContactService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.service.event.ContactEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class ContactListFragment extends BaseFragment {
    /**
     * Bundle key for the Device that newInstance stores and onCreate reads back; the class-name
     * prefix keeps it apart from other argument keys.
     */
    private static final String ARG_DEVICE = ContactListFragment.class.getName() + ".theDevice";
    /**
     * Devices taken from the launching intent in onCreate and replaced with DeviceService's list
     * on each drawer selection. When null, onGetContacts treats it like an empty list and keeps
     * the no-device message hidden.
     */
    private List<Device> devices;
    /**
     * Contacts currently shown, rebuilt on each successful load and passed to the adapter; null
     * until the first successful load.
     */
    List<Contact> contacts;
    private Callbacks callbacks;

    @Inject
    ContactService contactService;

    @Inject
    UserService userService;

    @Inject
    DeviceService deviceService;

    @Inject
    AppPreferencesManager preferencesManager;

    @BindView(R.id.contact_list)
    ListView listView;
    @BindView(R.id.TextView_No_Device)
    TextView tvNoDevice;

    @BindView(R.id.pb_loading)
    ProgressBar progressBar;

    @Nullable
    @BindView(R.id.empty)
    TextView textViewEmpty;

    @Nullable
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.navigation_view)
    NavigationView navigationView;

    public static final String EXTRA_DEVICES = "com.ralsato.service.extra.devices";


    /**
     * Device whose contacts are listed; null means every contact that is not itself a device is
     * listed.
     */
    protected Device theDevice;
    /**
     * Images keyed by contact id, filled by onGetImage and read by getView. Nothing here removes
     * entries, so a contact keeps its image across reloads.
     */
    private HashMap<Integer, Bitmap> contactBitmap = new HashMap<>();
    private ContactListAdapter adapter;

    /**
     * Stores the device in the fragment's arguments, which survive re-creation of the fragment.
     * Pass null to list contacts for all devices.
     */
    public static Fragment newInstance(Device theDevice) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, theDevice);

        Fragment fragment = new ContactListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so fields such as the image cache and
        // device filter outlive a re-created activity.
        setRetainInstance(true);

        // Fails at creation when the host cannot receive addContact and editContact, rather than
        // later on a click.
        if (!(getActivity() instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement ContactListFragment.Callbacks");
        }

        callbacks = (Callbacks) getActivity();

        theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);

        // The extra must hold a Device array. Arrays.asList gives a fixed-size list backed by it,
        // which this class only reads or replaces, never resizes.
        if (getActivity().getIntent().hasExtra(EXTRA_DEVICES)) {
            devices = Arrays.asList((Device[]) getActivity().getIntent().getSerializableExtra(EXTRA_DEVICES));
        }

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        ButterKnife.bind(this, view);
        // The activity is cast again here because a retained fragment skips onCreate and may be
        // hosted by a new activity after a configuration change.
        callbacks = (Callbacks) getActivity();

        // The host must be an AppCompatActivity. The fragment's toolbar, which may be null,
        // becomes its action bar with the up arrow and title hidden.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The toggle ties the toolbar's drawer icon to the drawer layout, and syncState draws the
        // icon for the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                drawerLayout, toolbar, R.string.navigation_open_drawer,
                R.string.navigation_close_drawer) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        final RelativeLayout headerLayout = (RelativeLayout) navigationView.inflateHeaderView(R.layout.navigation_header);
        navigationView.setBackgroundColor(getActivity().getColor(R.color.timex_color));
        // Returning false leaves the tapped item unhighlighted in the drawer.
        navigationView.setNavigationItemSelectedListener(item -> {
                handleNavigationItemSelected(item);
                return false;
            }
        );

        TextView textView_FamilyView = (TextView) headerLayout.findViewById(R.id.TextView_FamilyView);
        // The header's family view entry closes the drawer and returns to the map, passing its own
        // id as the dashboard command.
        textView_FamilyView.setOnClickListener(familyView -> {
                drawerLayout.closeDrawers();
                backToMap(R.id.TextView_FamilyView);
            }
        );
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with unregistration in onPause, so the @Subscribe handlers below
        // only receive events while the fragment is resumed.
        registerForEvents();

        // Re-enable the ListView, which may have been disabled while editing a Contact
        if (listView != null) {
            listView.setEnabled(true);
        }

        if (textViewEmpty != null) {
            textViewEmpty.setVisibility(View.GONE);
        }

        if (progressBar != null) {
            // The spinner stays up until onGetContacts runs, which hides it whether the load
            // succeeded or failed.
            progressBar.setVisibility(View.VISIBLE);
        }

        // Both calls only start requests; the contact list arrives later through onGetContacts.
        contactService.contacts();
        userService.getUserConfiguration();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @Subscribe
    public void onGetContacts(ContactEvent.GetContacts event) {
        // Every load ends here, so the spinner is hidden before either branch runs.
        if (progressBar != null) { progressBar.setVisibility(View.GONE); }

        // The load counts as done only with a successful response and a non-null list. Otherwise a
        // toast is shown and the list is re-enabled.
        if (event.response.isSuccessfull() && event.contactList != null) {
            ContactList contactList = event.contactList;
            contacts = new ArrayList<>();

            List<Contact> allContacts;
            // With a device filter, a contact is kept when any of its device ids equals the
            // filter's id and it is not a device itself. The break stops a contact that lists the
            // id twice from being added twice. For example, with theDevice id 5, a contact with
            // devices [2, 5] is kept and one with [2, 3] is dropped.
            if (theDevice != null) { //theDevice filter here, if needed
                allContacts = new ArrayList<>();
                for (Contact contact: contactList.data().contacts()) {
                    for (Integer deviceId: contact.getDevices())
                        if (deviceId.intValue() == theDevice.getId().intValue() && !contact.isDevice()) {
                            allContacts.add(contact);
                            break;
                        }
                }
            } else {  //all contacts
                allContacts = contactList.data().contacts();
            }

            List<Contact> primaryContacts = new ArrayList<Contact>();
            List<Contact> guardianContacts = new ArrayList<Contact>();
            List<Contact> normalContacts = new ArrayList<Contact>();
            // Device entries are skipped again because the unfiltered path keeps them. Primary
            // non-guests go first and non-primary guests second. Everything else goes last,
            // including a contact that is both primary and guest.
            Iterator it = allContacts.iterator();
            while (it.hasNext()) {
                Contact contact = (Contact)it.next();
                if (!contact.isDevice()) {
                    if (contact.isPrimary() && !contact.isGuest())
                        primaryContacts.add(contact);
                    else if (!contact.isPrimary() && contact.isGuest())
                        guardianContacts.add(contact);
                    else
                        normalContacts.add(contact);
                }
            }
            // Each group is sorted on its own and appended in order, so the groups stay together
            // and getView can place spacers where one group ends.
            contacts.addAll(getSortedContacts(primaryContacts));
            contacts.addAll(getSortedContacts(guardianContacts));
            contacts.addAll(getSortedContacts(normalContacts));

            if (textViewEmpty != null) {
                if (contacts.size() > 0) {
                    textViewEmpty.setVisibility(View.GONE);
                } else {
                    textViewEmpty.setVisibility(View.VISIBLE);
                    textViewEmpty.setText(R.string.contacts_list_empty);
                }
            }

            // Images are requested only after contacts is rebuilt, because onGetImage matches each
            // reply against this list.
            getContactImages();

            // maxLimit caps the number of contacts. The add button hides once the list reaches it:
            // for example, 10 contacts with a limit of 10 hide it, and 9 show it.
            int maxContacts = contactList.data().maxLimit();

            Timber.i(contacts.size() + " contact(s), maxContacts=" + maxContacts);
            // A new adapter is set on every load, so the list view always shows the latest
            // grouping.
            adapter = new ContactListAdapter(contacts);
            listView.setAdapter(adapter);

            ShowAddButton(contacts.size() < maxContacts);

            // The no-device message shows only when the device list is non-empty and every device
            // in it is a guest. Two guest devices show it; one guest and one other device hide it;
            // a null or empty list hides it.
            boolean isNoDevice = false;
            if (devices != null && devices.size() > 0) {
                int nGuest = 0;
                for (Device device : devices) {
                    if (device.isGuest()) {
                        nGuest ++;
                    }
                }
                if (devices.size() == nGuest) {
                    isNoDevice = true;
                }
            } else {
                isNoDevice = false;
            }
            tvNoDevice.setVisibility(isNoDevice ? View.VISIBLE : View.GONE);
            Timber.i("Loading contacts completed");
        } else {
            Toast.makeText(getActivity(), "Failed to load contacts.", Toast.LENGTH_SHORT).show();
            Timber.e("Failed to load contacts.");
            // Enable the ListView as the data loading failed.
            if (listView != null) { listView.setEnabled(true); }
        }
    }

    List<Contact> getSortedContacts(List<Contact> contacts) {
        // Sorts the given list in place by first name, a space and last name, and returns the same
        // list. String.compareTo makes the order case-sensitive, so 'Bob Ray' comes before 'ann
        // Lee' because uppercase letters sort before lowercase.
        Collections.sort(contacts, (c1, c2) -> c1.getFirstName().concat(" " + c1.getLastName()).compareTo(c2.getFirstName() + " " + c2.getLastName()));
        return contacts;
    }

    /***
     * show/hide the add button on the bottom action bar
     *
     * @param show  show the add button if it is true, hide it if it is false
     */
    private void ShowAddButton(boolean show) {
        // The add button is looked up in the activity's views, not the fragment's.
        Activity activity = getActivity();
        int visibility = show ? View.VISIBLE: View.GONE;
        activity.findViewById(R.id.button_add).setVisibility(visibility);
        Timber.i("ShowAddButton( " + show + " )");
    }

    private void getContactImages() {
        // Sends one request per contact; each reply comes back through onGetImage.
        for (Contact contact : contacts) {
            contactService.getImage(getActivity(), contact.getId());
        }
    }

    @Subscribe
    public void onGetImage(ContactEvent.GetImage event) {
        // A reply is stored only when its id matches a contact in the current list, so images for
        // contacts no longer shown are dropped. The whole list is then redrawn so the matching row
        // picks up its image.
        for (Contact contact : contacts) {
            if (contact.getId() == event.theContactId) {
                contactBitmap.put(event.theContactId, event.theImage);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Invoked when a contact in the list is clicked on.
     *
     * @param position the index of the item selected
     */
    @OnItemClick(R.id.contact_list)
    public void editContact(int position) {
        // Only a non-null, non-primary row opens the editor, and the same log line covers a null
        // item. The list stays disabled until onResume re-enables it after editing.
        Contact contact = adapter.getItem(position);
        if (contact != null && !contact.isPrimary()) {
            // Disable the ListView, while editing the Contact.
            listView.setEnabled(false);
            callbacks.editContact(contact);
        } else {
            Timber.e("Primary contact cannot be edited.");
        }
    }

    /**
     * This method is invoked when the addContact button is clicked.
     */
    @OnClick(R.id.button_add)
    public void handleAdd() {
            // Adding a contact is left entirely to the hosting activity.
            callbacks.addContact();
    }



    /**
     * Custom ListView Adapter which takes a list of Contact objects.
     */
    public class ContactListAdapter extends ArrayAdapter<Contact> {
        /**
         * The resource id 0 is never used for inflating, because getView inflates row_item_contact
         * itself.
         */
        ContactListAdapter(List<Contact> contacts) {
            super(getActivity(), 0, contacts);

        }

        /**
         * Fills a recycled or newly inflated row with the contact's name, image, device names and
         * role labels. Rows are reused, so each label is shown or hidden for every contact and no
         * state carries over from the previous one. A null item returns the row untouched.
         */
        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_item_contact, parent, false);
            }

            Contact contact = getItem(position);

            if (contact == null) {
                return convertView;
            }

            TextView fullNameTextView = (TextView) convertView.findViewById(R.id.full_name);
            String fullName = String.format("%s %s", contact.getFirstName(), contact.getLastName());
            fullNameTextView.setText(fullName);


            ImageView contactImageView = (ImageView) convertView.findViewById(R.id.contact_image);
            // Uses the cached image once onGetImage has delivered one; otherwise decodes the
            // placeholder drawable on each call.
            Bitmap bmpContact = contactBitmap.get(contact.id);
            if (bmpContact != null) {
                contactImageView.setImageBitmap(bmpContact);
            } else {
                Resources res = getActivity().getResources();
                Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.ic_boy);
                contactImageView.setImageBitmap(bmp);
            }

            TextView deviceTextView = (TextView) convertView.findViewById(R.id.device_list);
            String deviceList = joinDeviceNames(contact.getDevices());
            // An empty string means no device name was found, so a fixed message replaces the
            // blank text.
            if (deviceList.isEmpty()) {
                deviceTextView.setText(R.string.no_selected_device);
            } else {
                deviceTextView.setText(deviceList);
            }

            TextView primaryTextView = (TextView) convertView.findViewById(R.id.primary_contact);
            if (contact.isPrimary()) {
                primaryTextView.setVisibility(View.VISIBLE);
            }
            else {
                primaryTextView.setVisibility(View.GONE);
            }

            TextView guardianTextView = (TextView) convertView.findViewById(R.id.guardian_contact);
            TextView guardianTextViewStatus = (TextView) convertView.findViewById(R.id.guardian_contact_status);
            // The guardian label uses the same test as the guardian group in onGetContacts: not
            // primary and a guest. The status line also needs the invitation to be pending.
            if (!contact.isPrimary() && contact.isGuest()) {
                if (guardianTextView != null) {
                    guardianTextView.setVisibility(View.VISIBLE);
                }
                if (guardianTextViewStatus != null) {
                    guardianTextViewStatus.setVisibility(contact.isPendingInvitation() ? View.VISIBLE : View.GONE);
                }
            } else {
                guardianTextView.setVisibility(View.GONE);
                if (guardianTextViewStatus != null) {
                    guardianTextViewStatus.setVisibility(View.GONE);
                }
            }
            // The spacer is hidden first because the row may be recycled from one that showed it.
            LinearLayout spacerLayout = (LinearLayout) convertView.findViewById(R.id.LayoutVertSpace);
            if (spacerLayout != null) {
                spacerLayout.setVisibility(View.GONE);
            }
            // A spacer shows under the last row of the primary group or of the guest group, found
            // by comparing each row with the next. For example, with a primary contact at 0 and a
            // guardian at 1, row 0 shows the spacer; the final row never does.
            int nextindex = position + 1;
            if (nextindex < getCount()) {
                Contact nextContact = getItem(nextindex);
                if (nextContact != null) {
                    if ((contact.isPrimary() && !nextContact.isPrimary())
                            || (contact.isGuest() && !nextContact.isGuest())) {
                        LinearLayout vertLayout = (LinearLayout) convertView.findViewById(R.id.LayoutVertSpace);
                        if (vertLayout != null) {
                            vertLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            return convertView;
        }

        /**
         * Joins the names of the given device ids with commas, skipping empty names. Ids [3, 7, 9]
         * named 'Watch', '' and 'Band' give 'Watch, Band'. An empty result makes getView show the
         * no-device text.
         */
        private String joinDeviceNames(List<Integer> deviceIds) {
            StringBuilder deviceNames = new StringBuilder();
            for (int idx = 0; idx < deviceIds.size(); idx++) {
                int deviceId = deviceIds.get(idx);
                String name = deviceService.getDeviceName(deviceId);
                if (!name.isEmpty()) {
                    if (!deviceNames.toString().isEmpty())
                        deviceNames.append(", ");
                    deviceNames.append(name);
                }
            }
            return deviceNames.toString();
        }


    }

    /**
     * Required interface for hosting activities.
     */
    public interface Callbacks {
        void addContact();
        void editContact(Contact contact);
    }

    /**
     * Stores pageId as the dashboard command, then opens MapActivity and finishes this activity.
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities stacked above an existing map activity in the
     * task, and the fromCache extra is set to true.
     */
    private void backToMap(int pageId) {
        preferencesManager.setDashBoardCommand(pageId);
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.ralsato.fromCache", true);
        startActivity(intent);
        getActivity().finish();
    }


    /**
     * Routes a drawer item to its screen. The drawer always closes, but nothing opens when the
     * fragment is detached or ConnectionManager reports no ready connection.
     */
    private void handleNavigationItemSelected(MenuItem menuItem) {
        // close drawer when item is tapped
        drawerLayout.closeDrawers();

        if (getActivity() == null) {
            return;
        }
        if (!ConnectionManager.INSTANCE.isConnectedAndReady()) {
            return;
        }

        // The device list is refreshed on every selection and kept in devices, so the next
        // onGetContacts also uses it for the no-device message.
        devices = deviceService.getListDevices();
        final int pageId = menuItem.getItemId();
        switch (pageId) {
            case R.id.navigation_item_safe_zones: {
                startActivity(new Intent(getActivity(), SafeZoneActivity.class));
                break;
            }
            // Map and logout both go through backToMap, each passing its own id as the dashboard
            // command.
            case R.id.navigation_item_map: {
                backToMap(pageId);
                break;
            }
            case R.id.navigation_item_leaderboard: {
                if (devices != null) {
                    Intent intent = new Intent(getActivity(), LeaderboardActivityV2.class);
                    // Screens that need devices get them as a Device array under EXTRA_DEVICES,
                    // the same form onCreate reads back. With a null list this item opens nothing.
                    intent.putExtra(ContactListFragment.EXTRA_DEVICES, devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
                break;
            }
            case R.id.navigation_item_daily_planner: {
                startActivity(new Intent(getActivity(), DailyPlannerActivity.class));
                break;
            }
            case R.id.navigation_item_settings: {
                startActivity(new Intent(getActivity(), AppSettingsActivity.class));
                break;
            }
            case R.id.navigation_item_my_account: {
                if (devices != null) {
                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                    intent.putExtra(ContactListFragment.EXTRA_DEVICES, devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
                break;
            }
            case R.id.navigation_item_message: {
                if (devices != null) {
                    Intent intent = new Intent(getActivity(), TokkActivity.class);
                    intent.putExtra(ContactListFragment.EXTRA_DEVICES, devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
                break;
            }
            case R.id.navigation_item_support: {
                startActivity(new Intent(getActivity(), SupportActivity.class));
                break;
            }
            case R.id.navigation_item_logout: {
                backToMap(pageId);
                break;
            }
        }
        return;
    }
}
