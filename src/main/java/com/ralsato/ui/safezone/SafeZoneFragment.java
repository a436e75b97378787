/*
 * Shows the user's safe zones in a list, on a screen that also hosts a navigation drawer. On
 * resume, while connected, it registers for bus events, tells the host activity to show loading,
 * and asks DeviceService for devices. The DeviceEvent.All answer decides whether the user is
 * primary and then requests zones from SafeZoneService. The SafeZoneEvent.Get answer is filtered,
 * sorted by name and put into SafeZoneAdapter. The host activity must implement Callback, which
 * receives loading, ready, add and edit calls; drawer items start other activities.
 */
package com.ralsato.ui.safezone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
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
import com.ralsato.model.SafeZone;
import com.ralsato.service.DeviceService;
import com.ralsato.service.SafeZoneService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.SafeZoneEvent;
import com.ralsato.service.event.ServiceFailureEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.settings.AppSettingsActivity;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.EditProfileActivity;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

import timber.log.Timber;

public class SafeZoneFragment extends BaseFragment {

    /**
     * The toolbar may be missing from the layout and then stays null after binding; the other
     * bound views are required.
     */
    @Nullable
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view) NavigationView navigationView;

    /**
     * Bundle key made of the class name plus ".theDevice"; newInstance writes it and onCreate
     * reads it back.
     */
    private static final String ARG_DEVICE =
            SafeZoneFragment.class.getName() + ".theDevice";

    /**
     * Backed by the safeZones field list created in onCreate, so adapter.clear and addAll change
     * that list directly.
     */
    private SafeZoneAdapter adapter;

    @BindView(R.id.safe_zone_list)
    ListView listViewSafeZones;

    @Inject SafeZoneService safeZoneService;
    @Inject DeviceService deviceService;
    @Inject AppPreferencesManager preferencesManager;
    private RelativeLayout navigationHeader;

    /**
     * Serves only as the adapter's backing list; onGetSafeZones collects its results in a local
     * list of the same name.
     */
    private List<SafeZone> safeZones;
    /**
     * When null, the list shows zones for all of the user's own devices; otherwise it shows only
     * zones that contain this device.
     */
    protected Device theDevice;

    /**
     * Replaced by each DeviceEvent.All and by each drawer selection; it starts empty, so filtering
     * before the first answer finds no matches.
     */
    Collection<Device> devices = new ArrayList<>();
    private Callback callback;

    /**
     * Set to false when the device list holds no non-guest device, and nothing in this class sets
     * it back to true; it picks the empty-list message.
     */
    private boolean bPrimaryUser = true;

    /**
     * The device is stored as Serializable in the arguments Bundle, which is kept when the
     * fragment is recreated; a null device selects the all-devices mode.
     */
    public static SafeZoneFragment newInstance(Device device) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_DEVICE, device);

        SafeZoneFragment fragment = new SafeZoneFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails at once when the host activity does not implement Callback, since loading, ready,
        // add and edit all go through it.
        if (!(getActivity() instanceof Callback)) {
            throw new IllegalArgumentException("Should implement callbacks");
        }
        callback = (Callback) getActivity();

        theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);
        safeZones = new LinkedList<>();
        // Created after safeZones because the adapter constructor takes that list as its backing
        // store.
        adapter = new SafeZoneAdapter();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safe_zone, container, false);
        // Binding has to happen before the toolbar, list and drawer fields are used below.
        ButterKnife.bind(this, view);


        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        listViewSafeZones.setAdapter(adapter);
        // The list shows R.id.empty whenever the adapter is empty; disableAddingSafeZones and
        // showFirstSafeZoneMessage later put their messages in the same view.
        listViewSafeZones.setEmptyView(view.findViewById(R.id.empty));

        TextView textViewLearnMore = (TextView)view.findViewById(R.id.TextviewLearnMore);
        if (textViewLearnMore != null) {
            textViewLearnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is not cancelable, so only the OK button closes it.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.safezone_learn_more_title)
                            .setMessage(R.string.safezone_learn_more_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }


        // Drawer handling
        //
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_open_drawer, R.string.navigation_close_drawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with whether the drawer is currently open.
        toggle.syncState();

        navigationHeader = (RelativeLayout)navigationView.inflateHeaderView(R.layout.navigation_header);
        navigationView.setBackgroundColor(getActivity().getColor(R.color.timex_color));

        navigationView.setNavigationItemSelectedListener(
                item -> {
                    handleNavigationItemSelected(item);
                    // Returning false leaves the tapped item unmarked as selected in the drawer.
                    return false;
                });

        TextView textView = navigationHeader.findViewById(R.id.TextView_FamilyView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                // Passes the header text view's id as the dashboard command for the map screen.
                backToMap(R.id.TextView_FamilyView);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are removed again in onPause, so events reach this fragment only while it is
        // resumed.
        registerForEvents();
        // When the connection is not ready, nothing is requested and the list keeps its previous
        // contents.
        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
            callback.loading();
            deviceService.getDevices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterForEvents();
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All event) {
        devices = event.theDevices;
        // isPrimaryUser is false when every device is a guest device or the list is empty; for
        // example, two guest devices make the user a guest and hide the add button.
        if (!isPrimaryUser(devices)) {
            bPrimaryUser = false;
            disableAddingSafeZones();
        }

        // Zones are requested only when there is at least one device; the answer arrives as
        // SafeZoneEvent.Get in onGetSafeZones.
        if (event.theDevices.size() > 0) {
            // Get safe zones.
            safeZoneService.get(getActivity());
        } else {
            callback.ready();
            // ready() hides the empty view, so the "add a watch first" message is shown again.
            disableAddingSafeZones();
        }
    }

    @Subscribe
    public void onGetDevicesFailure(DeviceEvent.GetFailed event) {
        Timber.e("Error retrieving devices");
        // ready() hides the empty view, so it runs before the message is shown.
        callback.ready();
        disableAddingSafeZones();
    }

    /**
     * Finds its views through the host activity, so the fragment must be attached; it turns the
     * empty view into the add-a-device notice and hides the add button.
     */
    private void disableAddingSafeZones() {
        TextView message = getActivity().findViewById(R.id.empty);
        message.setVisibility(View.VISIBLE);
        message.setText(getString(R.string.you_must_add_device));

        View b = getActivity().findViewById(R.id.button_add);
        b.setVisibility(View.GONE);
    }

    private void showFirstSafeZoneMessage() {
        TextView message = getActivity().findViewById(R.id.empty);
        message.setVisibility(View.VISIBLE);

        // bPrimaryUser, set in onGetDevices, chooses between the first-zone prompt and the guest
        // text.
        if (bPrimaryUser) {
            message.setText(getString(R.string.enter_first_safezone));
        }
        else {
            message.setText(getString(R.string.guest_safezone));
        }
    }

    @Subscribe
    public void onGetSafeZones(SafeZoneEvent.Get event) {
        // Clears the adapter's backing list so that a repeated event does not append to the old
        // rows.
        adapter.clear();

        // This local list shadows the field; it collects the matches, which are copied into the
        // adapter at the end.
        List<SafeZone> safeZones = new ArrayList<>();

        // Single-device mode keeps a zone if any of its devices has theDevice's id and the zone is
        // not a guest zone; the break stops at the first match, so each zone is added at most
        // once.
        if (theDevice != null) {
            for (SafeZone safeZone : event.theSafeZones) {

                for (Device device : safeZone.getDevices()) {
                    if ((device.getId().compareTo(theDevice.getId()) == 0) && ! safeZone.isGuest()) {
                        safeZones.add(safeZone);

                        break;
                    }
                }
            }
        } else {
            // All-devices mode keeps a zone when one of its devices matches a non-guest device of
            // the user. A zone holding two of the user's devices matches twice, and the id check
            // below keeps it only once.
            for (SafeZone safeZone : event.theSafeZones) {

                for (Device device : safeZone.getDevices()) {

                    // find this device in the list of devices associated with this user
                    for (Device device2 : devices) {
                        // Ids are compared with compareTo, so equal ids match by value rather than
                        // by reference.
                        if ((device.getId().compareTo(device2.getId()) == 0) && ! device2.isGuest()) {
                            boolean bFound = false;

                            // skip safe zones already in the list

                            for (SafeZone safeZoneFound : safeZones) {
                                if (safeZoneFound.getId().equals(safeZone.getId())) {
                                    bFound = true;
                                    break;
                                }
                            }

                            if (!bFound && ! safeZone.isGuest())
                                safeZones.add(safeZone);

                            // Stops scanning the user's devices once this zone device has been
                            // matched.
                            break;
                        }
                    }
                }

            }
        }

        // Sorts by name in plain String order, which is case-sensitive: "Zeta" comes before
        // "alpha" because uppercase letters sort first.
        if (safeZones.size() > 0)
            safeZones = SortSafeZones(safeZones);

        adapter.addAll(safeZones);
        adapter.notifyDataSetChanged();
        // Loading ends whether or not any zone matched.
        callback.ready();

        // An empty result shows the first-zone prompt or the guest prompt instead.
        if (CollectionUtils.isEmpty(safeZones)) {
            showFirstSafeZoneMessage();
        }
    }

    @Subscribe
    public void onServiceFailure(ServiceFailureEvent event) {
        callback.ready();
        Toast.makeText(getActivity(), getString(R.string.toast_error_when_getting_safezones), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the fragment holds no reference to a detached activity; onCreate sets it
        // again.
        callback = null;
    }

    @OnItemClick(R.id.safe_zone_list)
    public void editSafeZone(int position) {
        // position indexes the adapter's sorted, filtered list, so the zone passed on matches the
        // tapped row.
        SafeZone safeZone = adapter.getItem(position);
        callback.editSafeZone(safeZone);
    }

    @OnClick(R.id.button_add)
    public void handleAdd(View button) {
        callback.addSafeZone();
    }

    /**
     * Returns true at the first non-guest device; an empty collection gives false.
     */
    private boolean isPrimaryUser(Collection<Device> devices) {
        for (Device device : devices) {
            if (! device.isGuest())
                return true;
        }
        return false;
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private List<SafeZone> SortSafeZones(List<SafeZone> safeZones) {
        Collections.sort(safeZones, new Comparator<SafeZone>() {
            public int compare(SafeZone o1, SafeZone o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return safeZones;
    }

    private void backToMap(int command) {
        // Saves the command id in preferences before the map activity is started.
        preferencesManager.setDashBoardCommand(command);
        Intent intent = new Intent(getActivity(), MapActivity.class);
        // CLEAR_TOP removes the activities above an existing map activity in the back stack; the
        // host activity is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.ralsato.fromCache", true);
        startActivity(intent);
        getActivity().finish();
    }

    private void handleNavigationItemSelected(MenuItem menuItem) {
        // The drawers close first, so they also close when the checks below return early.
        drawerLayout.closeDrawers();

        if (getActivity() == null) {
            return;
        }

        // Without a ready connection the tap is ignored.
        if (!ConnectionManager.INSTANCE.isConnectedAndReady()) {
            return;
        }

        // Refreshes the device list from DeviceService so that the extras below carry the current
        // devices.
        devices = deviceService.getListDevices();

        int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.navigation_item_map:
            // Map and logout both go to the map screen, with the item id as the dashboard command.
            case R.id.navigation_item_logout: {
                backToMap(itemId);
                break;
            }
            case R.id.navigation_item_message: {
                if (devices == null) {
                    return;
                }

                Intent intent = new Intent(getActivity(), TokkActivity.class);
                // The devices travel as a Device array, passed as a Serializable extra.
                intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                startActivity(intent);
                break;
            }
            case R.id.navigation_item_contacts: {
                Intent intent = new Intent(getActivity(), ContactListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.navigation_item_settings: {
                Intent intent = new Intent(getActivity(), AppSettingsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.navigation_item_daily_planner: {
                Intent intent = new Intent(getActivity(), DailyPlannerActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.navigation_item_leaderboard: {
                if (devices == null) {
                    return;
                }

                Intent intent = new Intent(getActivity(), LeaderboardActivityV2.class);
                intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                startActivity(intent);
                break;
            }
            case R.id.navigation_item_my_account: {
                if (devices == null) {
                    return;
                }

                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                startActivity(intent);
                break;
            }
            case R.id.navigation_item_support: {
                Intent intent = new Intent(getActivity(), SupportActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * An inner class, so it can use the fragment's getActivity and getResources; each row comes
     * from safe_zone_row_item.
     */
    public class SafeZoneAdapter extends ArrayAdapter<SafeZone> {

        SafeZoneAdapter() {
            super(getActivity(), R.layout.safe_zone_row_item, safeZones);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused as it is; only a missing row is inflated.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.safe_zone_row_item, null);
            }

            SafeZone safeZone = getItem(position);

            if (safeZone != null) {
                // Set safe zone index
                //
                TextView textViewIndex = convertView.findViewById(R.id.safe_zone_index);
                if (textViewIndex != null)
                    textViewIndex.setText(String.valueOf(position+1));

                // Set safe zone name.
                //
                TextView textViewName = convertView.findViewById(R.id.safe_zone_name);
                if (textViewName != null)
                    textViewName.setText(safeZone.getName());

                // Mark whether the zone is enabled
                ImageView imgView = convertView.findViewById(R.id.safe_zone_active);
                Resources res = getResources();
                // Enabled zones get the active circle, disabled ones the dark gray circle.
                Drawable imgColor = res.getDrawable((safeZone.isEnabled() ? R.drawable.circle_active : R.drawable.circle_darkgray), null);
                imgView.setImageDrawable(imgColor);

                // Set safe zone devices.
                //
                TextView textViewDevices = convertView.findViewById(R.id.safe_zone_devices);
                if (textViewDevices != null)
                    textViewDevices.setText(extractNames(safeZone.getDevices()));
            }

            return convertView;
        }


        /**
         * Joins first names with ", " and trims the trailing separator; for example, Ann and Bo
         * give "Ann, Bo", and an empty list gives "".
         */
        private String extractNames(List<Device> devices) {
            StringBuilder names = new StringBuilder();
            for (Device device : devices) {

                names.append(device.getFirstName());
                names.append(", ");
            }

            if (names.length() > 0) {
                names.setLength(names.length() - 2);
            }

            return names.toString();
        }
    }


    /**
     * Implemented by the host activity: loading and ready bracket each fetch, while addSafeZone
     * and editSafeZone carry out the list actions.
     */
    public interface Callback {

        void addSafeZone();

        void editSafeZone(SafeZone safeZone);

        void ready();

        void loading();
    }
}
