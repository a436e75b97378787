/*
 * Shows one device's profile screen: its name, battery, last GPS time and resolved address, a grid
 * of action buttons and a navigation drawer. The device arrives as a serialized argument built by
 * newInstance, and onCreate reads it and requires the host activity to implement Callback. On each
 * resume the fragment subscribes to events, shows a spinner and takes the cached device list from
 * DeviceService. If that list is empty it asks the service to fetch, and onGetDevices later swaps
 * in the fresh copy of the device and renders. Rendering picks the action set by guest status,
 * builds the grid adapter and fills the status views, and taps on the grid and drawer lead to
 * other activities, phone calls or emergency toggling.
 */
package com.ralsato.ui.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.R;
import com.ralsato.SessionManager;
import com.ralsato.api.FilipErrorList;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.service.EmergencyService;
import com.ralsato.service.TokkService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.calllog.CallLogActivity;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.locationhistory.LocationHistoryActivity;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.map.RequestPermissionDialog;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.schoolmode.SchoolModeListActivity;
import com.ralsato.ui.settings.AppSettingsActivity;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.EditProfileActivity;
import com.ralsato.ui.settings.WatchSettingsActivity;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.ralsato.ui.tokk.TokkMessageActivity;
import com.ralsato.ui.tokk.presetmessages.PresetMessagesListActivity;
import com.ralsato.util.GpsUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.inject.Inject;

public class ChildProfileFragment extends BaseFragment {
    private static final String TAG = ChildProfileFragment.class.getName();

    /**
     * Grid rows report taps through this interface with the tapped row's Action. populateView
     * supplies the one implementation, a switch over the action.
     */
    public interface OnActionClickListener {
        void onActionClick(Action action);
    }

    private static final String ARG_DEVICE = "theDevice";
    /**
     * Request code that ties requestCallPermission to onRequestPermissionsResult; results arriving
     * with any other code are ignored there.
     */
    private static final int CALL_PHONE_PERMISSIONS_REQUEST = 100;

    @Inject
    DeviceService deviceService;
    @Inject
    AppPreferencesManager preferencesManager;
    @Inject
    SessionManager sessionManager;
    @Inject
    AccountApi accountApi;
    @BindView(R.id.child_loc_history)
    View locHistoryBtn;
    @BindView(R.id.child_call_history)
    View callHistoryBtn;
    @BindView(R.id.child_alarm)
    View alarmBtn;
    @BindView(R.id.chile_profile_footer)
    View ChildProfileFooter;

    @BindView(R.id.rl_progress)
    RelativeLayout layoutProgressIndicator;

    @BindView(R.id.action_items)
    RecyclerView actionItems;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView navigationView;

    /**
     * Set from the arguments in onCreate and replaced in onGetDevices by the entry with the same
     * id. It stays null when no arguments were given; then renderView does nothing and the spinner
     * stays visible.
     */
    private Device theDevice;

    /**
     * Actions shown in the grid, in display order. It is null until the first resume or device
     * event with a device, and getItemCount treats null as zero rows.
     */
    protected Action theActions[];
    private Callback callback;
    /**
     * Implemented by the host activity, which onCreate checks. In this class only edit is called,
     * for the PROFILE action when the connection is ready.
     */
    public interface Callback {
        void failed(Device theDevice, FilipErrorList errorList);
        void uninitialized(Device theDevice);
        void edit(Device theDevice);
    }

    /**
     * Last known device list, starting empty. onResume, onGetDevices and each drawer selection
     * reassign it from the service or the event, so it can end up null if they supply null.
     */
    private Collection<Device> devices = new ArrayList<>();

    private RelativeLayout navigationHeader;


    /**
     * Stores the device under ARG_DEVICE, so a recreated fragment reads the same device back in
     * onCreate. putSerializable requires Device to be Serializable.
     */
    public static ChildProfileFragment newInstance(Device device) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_DEVICE, device);
        ChildProfileFragment fragment = new ChildProfileFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws at creation when the host can't receive callbacks, so the cast below can't fail.
        if (!(getActivity() instanceof Callback)) {
            throw new ClassCastException(getActivity().toString() + " must implement Callback");
        }

        callback = (Callback)getActivity();

        if (getArguments() != null) {
            theDevice = (Device)getArguments().getSerializable(ARG_DEVICE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binding has to come before the toolbar and drawer setup below, which all use bound
        // fields.
        ButterKnife.bind(this, view);

        // The cast requires the host to be an AppCompatActivity; setSupportActionBar then makes
        // the bound toolbar the action bar, with no up arrow and no title.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The toggle links the toolbar's home button to opening and closing the drawer. syncState
        // after registering it makes the icon match the drawer's current state. Each opening also
        // calls showPopupMenu(false).
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_open_drawer, R.string.navigation_close_drawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                showPopupMenu(false);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // The header is inflated in code, so its views are looked up through navigationHeader
        // rather than bound by ButterKnife.
        navigationHeader = (RelativeLayout) navigationView.inflateHeaderView(R.layout.navigation_header);

        navigationView.setBackgroundColor(getActivity().getColor(R.color.timex_color));
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                handleNavigationItemSelected(menuItem);
                // Returning false leaves the tapped item unmarked as selected in the drawer.
                return false;
            }
        });

        TextView navigationHeaderTextView = (TextView) navigationHeader.findViewById(R.id.TextView_FamilyView);
        navigationHeaderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                // Returns to the map, storing the header text view's id as the dashboard command.
                backToMap(R.id.TextView_FamilyView);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with the unregister in onPause, so onGetDevices is only
        // delivered while the fragment is resumed.
        registerForEvents();

        // The spinner is raised on every resume and is hidden only by renderView, which needs a
        // device.
        showLoading();

        // The cached list is used first. A fetch is started only when it comes back null or empty,
        // and rendering then waits for onGetDevices.
        devices = deviceService.getListDevices();
        if (devices != null && devices.size() > 0) {

            if (navigationView != null) {
                Menu menu = navigationView.getMenu();
                if (menu != null) {
                    menu.setGroupVisible(R.id.group_devices, (devices != null && devices.size() > 0));

                    // True as soon as any device is not a guest. When every device is a guest, the
                    // menu entries with the contacts, safe-zones and daily-planner ids are hidden.
                    boolean isPrimaryUser = isPrimaryUser(devices);

                    MenuItem menuItemSafeZones = menu.findItem(R.id.navigation_item_contacts);
                    if (menuItemSafeZones != null) {
                        menuItemSafeZones.setVisible(isPrimaryUser);
                    }

                    MenuItem menuItemDailyPlanner = menu.findItem(R.id.navigation_item_safe_zones);
                    if (menuItemDailyPlanner != null) {
                        menuItemDailyPlanner.setVisible(isPrimaryUser);
                    }

                    MenuItem menuItemContacts = menu.findItem(R.id.navigation_item_daily_planner);
                    if (menuItemContacts != null) {
                        menuItemContacts.setVisible(isPrimaryUser);
                    }
                }
            }

            // Example: a guest device gets two actions, location history and call history, in a
            // grid row of two. Any other device gets five, adding preset messages, profile and
            // watch settings, which fill three columns and then two.
            if (theDevice != null) {
                if (!theDevice.isGuest()) {
                    theActions = new Action[]{
                            Action.LOCATION_HISTORY,
                            Action.CALL_HISTORY,
                            Action.PRESET_MESSAGES,
                            Action.PROFILE,
                            Action.WATCH_SETTINGS
                    };
                } else {
                    theActions = new Action[]{
                            Action.LOCATION_HISTORY,
                            Action.CALL_HISTORY
                    };
                }
                renderView();
            }
        } else {
            // With no cached devices, the spinner stays up and rendering is left to onGetDevices,
            // which runs when a DeviceEvent.All is posted while resumed.
            deviceService.getDevicesWithSafeZones(getActivity(), false);
        }
    }

    /**
     * Event-bus handler that repeats onResume's menu and action setup using the list carried by
     * the event instead of the cached one.
     */
    @Subscribe
    public void onGetDevices(DeviceEvent.All deviceEvent) {
        devices = deviceEvent.theDevices;

        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            if (menu != null) {
                menu.setGroupVisible(R.id.group_devices, (devices != null && devices.size() > 0));

                boolean isPrimaryUser = isPrimaryUser(devices);

                MenuItem menuItemSafeZones = menu.findItem(R.id.navigation_item_contacts);
                if (menuItemSafeZones != null) {
                    menuItemSafeZones.setVisible(isPrimaryUser);
                }

                MenuItem menuItemDailyPlanner = menu.findItem(R.id.navigation_item_safe_zones);
                if (menuItemDailyPlanner != null) {
                    menuItemDailyPlanner.setVisible(isPrimaryUser);
                }

                MenuItem menuItemContacts = menu.findItem(R.id.navigation_item_daily_planner);
                if (menuItemContacts != null) {
                    menuItemContacts.setVisible(isPrimaryUser);
                }
            }
        }

        if (theDevice != null) {
            // Matches devices by id through compareTo and replaces the argument copy with the
            // event's object, so later renders use the fresh battery, GPS and emergency state. If
            // no id matches, the old copy is kept.
            for (Device device : devices) {
                if (device.getId().compareTo(theDevice.getId()) == 0) {
                    theDevice = device;
                    break;
                }
            }

            if (!theDevice.isGuest()) {
                theActions = new Action[]{
                        Action.LOCATION_HISTORY,
                        Action.CALL_HISTORY,
                        Action.PRESET_MESSAGES,
                        Action.PROFILE,
                        Action.WATCH_SETTINGS
                };
            } else {
                theActions = new Action[]{
                        Action.LOCATION_HISTORY,
                        Action.CALL_HISTORY
                };
            }
            renderView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @Nullable
    @OnClick(R.id.cdashboard_upDown_button)
    public void onCloseDashBoardClick() {
        // Closing the dashboard finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granted runs callDevice. Denied, or an empty result array from a cancelled request,
        // falls back to the dialer, which needs no CALL_PHONE permission and leaves the user to
        // press call.
        switch (requestCode) {
            case CALL_PHONE_PERMISSIONS_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callDevice();
                } else {
                    dialDevice();
                }
                break;
        }
    }

    @OnClick(R.id.child_loc_history)
    public void onChildLocClick(View view) {
        Intent intent = new Intent(getActivity(), LocationHistoryActivity.class);
        intent.putExtra("device", theDevice);
        startActivity(intent);
    }

    @OnClick(R.id.child_call_history)
    public void onChildCallClick(View view) {
        Intent intent = new Intent(getActivity(), CallLogActivity.class);
        intent.putExtra(CallLogActivity.ARG_DEVICE, theDevice);
        startActivity(intent);
    }

    /**
     * Example: [guest, guest] returns false; [guest, owner] returns true at the second element; an
     * empty list returns false.
     */
    private boolean isPrimaryUser(Collection<Device> devices) {
        for (Device device : devices) {
            if (!device.isGuest())
                return true;
        }
        return false;
    }

    /**
     * Opens the message thread for this device, identified by its id and the DEVICE participant
     * type value.
     */
    public void handleMessageButton() {
        Intent intent = new Intent(getActivity(), TokkMessageActivity.class);
        intent.putExtra("ParticipantId", theDevice.getId());
        intent.putExtra("ParticipantType", TokkService.Participant.DEVICE.getValue());
        startActivity(intent);
    }

    /**
     * Flips the local emergency flag before starting or stopping the service. Refreshing the
     * adapter then redraws the EMERGENCY icon from that flag, so it changes at once instead of
     * waiting for the next device event.
     */
    public void handleEmergencyButton(View view) {
        if (theDevice.isEmergencyMode()) {
            theDevice.setEmergencyMode(false);
            EmergencyService.stopEmergency(getActivity(),theDevice.getId());
        } else {
            theDevice.setEmergencyMode(true);
            EmergencyService.startEmergency(getActivity(),theDevice);
        }
        if(actionItemAdapter != null){
            actionItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Calls directly when CALL_PHONE is already held. Otherwise it goes through
     * requestCallPermission, whose result comes back in onRequestPermissionsResult.
     */
    public void handleCallButton() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callDevice();
        } else {
            requestCallPermission();
        }
    }

    private void showLoading() {
        layoutProgressIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        layoutProgressIndicator.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a device, which leaves the spinner visible.
     */
    private void renderView(){
        if(theDevice != null) {
            populateView();
            hideLoading();
        }
    }

    ActionItemAdapter actionItemAdapter;

    /**
     * Builds a new adapter on every render, so each resume or device event gets a grid over the
     * current theActions and theDevice.
     */
    private void populateView() {
        final View view = getView();

        // Three columns: with five actions the grid shows one row of three and one row of two.
        actionItems.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        actionItemAdapter = new ActionItemAdapter(new OnActionClickListener() {
            public void onActionClick(Action action) {
                switch (action) {
                    case SCHOOL_MODES:
                        startActivity(new Intent(getActivity(), SchoolModeListActivity.class));
                        break;
                    case TEXT:
                        handleMessageButton();
                        break;
                    case CALL:
                        handleCallButton();
                        break;
                    case EMERGENCY:
                        // Emergency, profile editing and watch settings do nothing while the
                        // connection is not ready; the other actions open screens regardless.
                        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
                            handleEmergencyButton(view);
                        }
                        break;
                    case PROFILE:
                        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
                            callback.edit(theDevice);
                        }
                        break;
                    case CONTACTS: {
                        Intent intent = new Intent(getActivity(), ContactListActivity.class);
                        intent.putExtra(ContactListActivity.EXTRA_DEVICE, theDevice);
                        startActivity(intent);
                        break;
                    }
                    case LOCATION_HISTORY: {
                        Intent intent = new Intent(getActivity(), LocationHistoryActivity.class);
                        intent.putExtra("device", theDevice);
                        startActivity(intent);
                        break;
                    }
                    case SETTINGS:
                        startActivity(new Intent(getActivity(), AppSettingsActivity.class));
                        break;
                    case SAFEZONE: {
                        Intent intent = new Intent(getActivity(), SafeZoneActivity.class);
                        intent.putExtra(SafeZoneActivity.EXTRA_DEVICE, theDevice);
                        startActivity(intent);
                        break;
                    }
                    // MAP just finishes the host activity, returning to whatever screen is beneath
                    // it.
                    case MAP:
                        getActivity().finish();
                        break;
                    case NOTIFICATION: {
                        Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                        intent.putExtra(MessageCenterActivity.ARG_DEVICE, theDevice);
                        startActivity(intent);
                        break;
                    }
                    case CALL_HISTORY: {
                        Intent intent = new Intent(getActivity(), CallLogActivity.class);
                        intent.putExtra(CallLogActivity.ARG_DEVICE, theDevice);
                        startActivity(intent);
                        break;
                    }
                    case PRESET_MESSAGES: {
                        Intent intent = new Intent(getActivity(), PresetMessagesListActivity.class);
                        intent.putExtra(PresetMessagesListActivity.ARG_DEVICE, theDevice);
                        startActivity(intent);
                        break;
                    }
                    case TASKS_AND_REWARDS:
                        startActivity(new Intent(getActivity(), TasksAndRewardsListActivity.class));
                        break;
                    case WATCH_SETTINGS:
                        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
                            Intent intent = new Intent(getActivity(), WatchSettingsActivity.class);
                            intent.putExtra(WatchSettingsActivity.EXTRA_DEVICE, theDevice);
                            startActivity(intent);
                        }
                        break;
                    default:
                        // Any action without its own case above shows this toast.
                        Toast.makeText(getActivity(), "Not implemented.", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
        actionItems.setAdapter(actionItemAdapter);

        // The footer is hidden on every render.
        ChildProfileFooter.setVisibility(View.GONE);

        // getView is null before onCreateView returns or after the view is destroyed. In that case
        // only the grid is set up and the text fields are left untouched.
        if (view != null) {

            TextView textView = (TextView) view.findViewById(R.id.childName);
            if (textView != null) {
                textView.setText(theDevice.getFirstName());
            }

            TextView batteryLevelTextView = (TextView) view.findViewById(R.id.device_batteryLevel);
            TextView gpsTextView = (TextView) view.findViewById(R.id.device_gps_date);
            TextView addressTextView = (TextView) view.findViewById(R.id.device_address);
            TextView cityTextView = (TextView) view.findViewById(R.id.device_city);

            // An uninitialized device shows only an initializing message in the battery slot, and
            // the other three fields are hidden. The initialized branch makes all four visible
            // again, so a device that finishes initializing displays correctly on the next render.
            if(theDevice.isInitialized()){
                batteryLevelTextView.setVisibility(View.VISIBLE);
                gpsTextView.setVisibility(View.VISIBLE);
                addressTextView.setVisibility(View.VISIBLE);
                cityTextView.setVisibility(View.VISIBLE);

                // Battery
                batteryLevelTextView.setText(String.format(getString(R.string.battery_level_battery), theDevice.getBatteryLevel()));

                // Last update
                String lastUpdateTime = (theDevice.getGpsDate() != null) ? String.valueOf(getRelativeTime(theDevice.getGpsDate()))  : "";
                // Example: a GPS date five minutes in the past shows an abbreviated span for five
                // minutes ago, a date ahead of the phone's clock shows the now string, and a
                // missing date shows empty text.
                gpsTextView.setText(lastUpdateTime);

                // Last location
                GpsUtil.DeviceAddress address = new GpsUtil.DeviceAddress();
                // Fills the DeviceAddress passed in from the device's coordinates; an empty
                // address or city part is shown as empty text.
                GpsUtil.getAddressFromLocation(getActivity(), address, theDevice.getLatitude(), theDevice.getLongitude());
                addressTextView.setText(!TextUtils.isEmpty(address.getAddress()) ? address.getAddress() : "");
                cityTextView.setText(!TextUtils.isEmpty(address.getCity()) ? address.getCity() : "");
            } else{
                batteryLevelTextView.setText(getString(R.string.status_card_watch_initializing));
                gpsTextView.setVisibility(View.GONE);
                addressTextView.setVisibility(View.GONE);
                cityTextView.setVisibility(View.GONE);
            }
        }
    }

    private CharSequence getLastUpdatedTime(Date date) {
        return DateUtils.getRelativeTimeSpanString(getActivity(), date.getTime(), true);
    }

    /**
     * Compares against the current clock. Dates up to now give an abbreviated relative span; a
     * later date, such as one from a watch clock running ahead, gives the fixed now string instead
     * of a future span.
     */
    private CharSequence getRelativeTime(Date date) {
        Date now  = new Date();
        if(date.getTime() <= now.getTime())
            return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 0, DateUtils.FORMAT_ABBREV_RELATIVE);
        else
            return getString(R.string.gps_time_now);
    }

    /**
     * Inner, non-static class, so it reads the fragment's theActions and theDevice directly; the
     * row count and each row's content follow those fields.
     */
    public class ActionItemAdapter extends RecyclerView.Adapter<ActionItemAdapter.MyViewHolder> {

        OnActionClickListener clickListener;

        public ActionItemAdapter(OnActionClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public ActionItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.action_button, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.configureActionItem(position);
        }

        @Override
        public int getItemCount() {
            if (theActions != null) {
                return theActions.length;
            }
            return 0;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View rootLayout;
            public ImageView imageView;
            public ImageView alertView;
            public TextView textView;

            /**
             * Set on each bind. The click listener installed once in the constructor reads it at
             * tap time, so a recycled row reports the action it currently shows.
             */
            Action action;
            public MyViewHolder(View view) {
                super(view);
                rootLayout = (View) view.findViewById(R.id.layout_root);
                imageView = (ImageView) view.findViewById(R.id.action_image);
                alertView = (ImageView) view.findViewById(R.id.device_alert);
                textView = (TextView) view.findViewById(R.id.action_label);

                // Lambda listener: clicking anywhere in the row's root layout forwards the current
                // action to the fragment's switch.
                rootLayout.setOnClickListener((View v) -> {
                    clickListener.onActionClick(action);
                });
            }

            private void configureActionItem(int position) {
                // Throws if position is outside theActions, which getItemCount prevents by
                // reporting exactly its length.
                action = theActions[position];

                int iconResId = action.iconResourceId;
                // EMERGENCY swaps its icon by mode and gets a red circle background while active.
                // SETTINGS shows the alert badge when the device is ready for an update. Every
                // other action uses the icon and title stored on the enum.
                if(action == Action.EMERGENCY) {
                    if (theDevice.isEmergencyMode()) {
                        iconResId = R.drawable.icon_sos_active;
                        imageView.setBackgroundResource(R.drawable.circle_red);
                    } else {
                        iconResId = R.drawable.ic_dash_emergency;
                    }
                }
                else if (action == Action.SETTINGS) {
                    if (theDevice.isOtaReady()) {
                        alertView.setVisibility(View.VISIBLE);
                    }
                }

                imageView.setImageResource(iconResId);
                textView.setText(action.titleId);
            }
        }
    }

    /**
     * Silently does nothing while the connection isn't ready, even after the permission was
     * granted.
     */
    private void callDevice() {
        if(ConnectionManager.INSTANCE.isConnectedAndReady()) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // Builds a tel: URI from the device's GSM number; ACTION_CALL places the call without
            // showing the dialer first.
            intent.setData(Uri.parse("tel:" + theDevice.getGsmNumber()));
            startActivity(intent);
        }
    }

    private void dialDevice() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + theDevice.getGsmNumber()));
        startActivity(intent);
    }

    /**
     * Checks the permission again before asking. When the system reports that a rationale is due,
     * a dialog explains why, and only its confirm button sends the request; otherwise the request
     * goes out at once.
     */
    private void requestCallPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (FragmentCompat.shouldShowRequestPermissionRationale(ChildProfileFragment.this,
                    Manifest.permission.CALL_PHONE)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                RequestPermissionDialog.explain(R.string.status_card_call_phone_message,
                        new RequestPermissionDialog.Callback() {
                            @Override
                            public void onConfirmed() {
                                FragmentCompat.requestPermissions(ChildProfileFragment.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        CALL_PHONE_PERMISSIONS_REQUEST);

                            }
                        }).show(getFragmentManager(), "REQ_PERM_DIALOG");


            } else {
                // No explanation needed, we can request the permission.
                FragmentCompat.requestPermissions(ChildProfileFragment.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE_PERMISSIONS_REQUEST);

                // CALL_PHONE_PERMISSIONS_REQUEST is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }
    }

    /**
     * Stores cmd for the map screen and sets FLAG_ACTIVITY_CLEAR_TOP, so activities above an
     * existing MapActivity in the task are closed. It marks the start as cache-backed through the
     * extra, then finishes this activity.
     */
    private void backToMap(int cmd){
        preferencesManager.setDashBoardCommand(cmd);
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.ralsato.fromCache", true);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Closes the drawer first, so it shuts even when the checks below return early. Nothing else
     * happens once the fragment has no activity or the connection isn't ready.
     */
    private void handleNavigationItemSelected(MenuItem menuItem) {
        drawerLayout.closeDrawers();
        if(getActivity() == null)
            return;

        if(!ConnectionManager.INSTANCE.isConnectedAndReady())
            return;

        // Refreshes the list so the device extras below carry the current cache. The leaderboard,
        // message and account items do nothing when it is null.
        devices = deviceService.getListDevices();
        int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.navigation_item_map:
                backToMap(-1);
                break;
            case R.id.navigation_item_contacts: {
                Intent intent = new Intent(getActivity(), ContactListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.navigation_item_daily_planner: {
                Intent intent = new Intent(getActivity(), DailyPlannerActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.navigation_item_leaderboard: {
                if (devices != null) {
                    Intent intent = new Intent(getActivity(), LeaderboardActivityV2.class);
                    // Converts the collection to a Device array, which is Serializable, and passes
                    // it under the shared devices extra key.
                    intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
            }
            break;
            case R.id.navigation_item_message: {
                if (devices != null) {
                    Intent intent = new Intent(getActivity(), TokkActivity.class);
                    intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
            }
            break;
            case R.id.navigation_item_safe_zones: {
                Intent intent = new Intent(getActivity(), SafeZoneActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.navigation_item_my_account: {
                if (devices != null) {
                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                    intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
            }
            break;
            case R.id.navigation_item_settings: {
                Intent intent = new Intent(getActivity(), AppSettingsActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.navigation_item_support: {
                Intent intent = new Intent(getActivity(), SupportActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.navigation_item_logout:
                // Logout returns to the map with the logout item's id stored as the dashboard
                // command.
                backToMap(itemId);
                break;
            default:
                break;
        }
    }

    private void showPopupMenu(boolean show) {
    }

}
