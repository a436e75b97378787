/*
 * Shows and saves the app settings screen: three notification switches, metric or imperial units,
 * 12 or 24-hour time, display language and showing the user's own location, next to a navigation
 * drawer that opens other screens. newInstance puts a UserPreferences into the arguments, and
 * onCreate reads it back and requires the host activity to implement Callbacks. onCreateView binds
 * the views, fills them from those preferences and from AppPreferencesManager, and wires up the
 * drawer and listeners. The save action, taken only while connected, writes local settings and
 * sends the preferences to UserService or to the demo manager. A changed language restarts the
 * app, and a UserEvent.UpdatePreferences event reaches the host through
 * Callbacks.onUpdateComplete.
 */
package com.ralsato.ui.settings;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.DemoManager;
import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.model.AppLanguage;
import com.ralsato.model.Device;
import com.ralsato.model.UserPreferences;
import com.ralsato.service.DeviceService;
import com.ralsato.service.UserService;
import com.ralsato.service.event.UserEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.MainActivity;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.ralsato.util.LanguageUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class AppSettingsFragment extends BaseFragment {
    /**
     * The class name is prefixed so the key cannot collide with other entries in a shared
     * arguments Bundle.
     */
    private static final String ARG_USER_PREFERENCES = AppSettingsFragment.class.getName() + "theUserPreferences";
    @Inject UserService userService;
    @Inject AppPreferencesManager appPreferencesManager;
    @Inject LanguageUtil languageUtil;
    @Inject DeviceService deviceService;
    /**
     * The adapter fills both fields. onCreate then replaces appPreferencesManager with the
     * application's manager, while preferencesManager keeps the injected instance and is read only
     * by backToMap.
     */
    @Inject AppPreferencesManager preferencesManager;

    @BindView(R.id.exits_and_entries) Switch btnExitsAndEntries;
    @BindView(R.id.lost_connection) Switch btnLostConnection;
    @BindView(R.id.low_battery) Switch btnLowBattery;
    @BindView(R.id.imperial) RadioButton btnImperial;
    @BindView(R.id.metric) RadioButton btnMetric;
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
    @BindView(R.id.ApplicationVersion) TextView txtVersionInfo;
    @BindView(R.id.show_my_location) Switch showMyLocationSwitch;
    @Nullable @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.navigation_view) NavigationView navigationView;
    @BindView(R.id.language_spinner) Spinner languageSpinner;
    @BindView(R.id.time_format_radio_group) RadioGroup timeFormatRadioGroup;
    /**
     * Inflated in onCreateView; its family-view text opens the map.
     */
    private RelativeLayout navigationHeader;

    /**
     * Read from the arguments in onCreate. saveFields changes it, and updatePreferences then sends
     * it on.
     */
    private UserPreferences theUserPreferences;
    /**
     * The host activity. It is set in onCreate and cleared in onDetach.
     */
    private Callbacks callbacks;

    /**
     * The host must implement this, or onCreate throws. onUpdateComplete runs when the
     * preferences-update event arrives.
     */
    public interface Callbacks {
        void onUpdateComplete();

        void onUpdateCanceled();
    }

    public AppSettingsFragment() {
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so the preferences
     * travel in the arguments Bundle rather than in a field. This is why UserPreferences must be
     * Serializable.
     */
    public static Fragment newInstance(UserPreferences theUserPreferences) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_USER_PREFERENCES, theUserPreferences);

        AppSettingsFragment fragment = new AppSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the cast so that a wrong host fails with a clear message instead of a
        // ClassCastException.
        if (!(getActivity() instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement Callbacks");
        }
        callbacks = (Callbacks) getActivity();
        theUserPreferences = (UserPreferences) getArguments().getSerializable(ARG_USER_PREFERENCES);
        appPreferencesManager = RalsaToApplication.getApplication().getAppPrefsManager();
    }

    private void setUpToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        // setHasOptionsMenu is needed for onCreateOptionsMenu to run, which is what puts the save
        // action on the toolbar.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the edit-profile menu, which supplies the action_save item handled below.
        inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // When not connected the save is dropped without notice, but the item still counts as
            // handled because true is returned.
            if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
                updatePreferences();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_settings, container, false);
        // Must run before any @BindView field is touched below; until then every bound field is
        // null.
        ButterKnife.bind(this, v);

        setUpToolbar();

        setupLanguageSpinner();

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_open_drawer, R.string.navigation_close_drawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toggle icon match whether the drawer is currently open or closed.
        drawerToggle.syncState();

        navigationHeader = (RelativeLayout) navigationView.inflateHeaderView(R.layout.navigation_header);
        navigationView.setBackgroundColor(getActivity().getColor(R.color.timex_color));

        // Returning false leaves the tapped item unhighlighted, since a handled item either opens
        // another screen or does nothing.
        navigationView.setNavigationItemSelectedListener(item -> {
            handleNavigationItemSelected(item);
            return false;
        });
        updateNavigationMenu();

        TextView txtFamilyView = (TextView) navigationHeader.findViewById(R.id.TextView_FamilyView);
        txtFamilyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                // Passes the tapped view's id as the dashboard command that backToMap stores.
                backToMap(R.id.TextView_FamilyView);
            }
        });

        btnExitsAndEntries.setChecked(theUserPreferences.shouldReceiveZoneNotifications());
        btnLostConnection.setChecked(theUserPreferences.shouldReceiveLostConnectionNotifications());
        btnLowBattery.setChecked(theUserPreferences.shouldReceiveLowBatteryNotifications());

        // The unit choice comes from the app-wide preferences, not from theUserPreferences.
        if (AppPreferencesManager.Units.imperial == appPreferencesManager.getUnits()) {
            btnImperial.setChecked(true);
        } else {
            btnMetric.setChecked(true);
        }

        // The stored flag is shown only when location permissions are held; otherwise the switch
        // starts off.
        if (hasPermissions(MapActivity.LOCATION_PERMISSIONS)) {
            showMyLocationSwitch.setChecked(appPreferencesManager.isShowMyLocationEnabled());
        } else {
            showMyLocationSwitch.setChecked(false);
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        timeFormatRadioGroup.check(
                appPreferencesManager.isTime24HoursFormat()
                ? R.id.twenty_four_hours_format
                        : R.id.twelve_hours_format
        );

        // With permissions held the stored flag is restored. Without them, the switch is disabled
        // when either of the two rationale checks returns false.
        if (hasPermissions(MapActivity.LOCATION_PERMISSIONS)) {
            showMyLocationSwitch.setChecked(appPreferencesManager.isShowMyLocationEnabled());
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                || !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Need to disable the switch
            showMyLocationSwitch.setEnabled(false);
        }

        // Attached only after every initial setChecked, so filling the screen neither requests
        // permissions nor writes the flag.
        showMyLocationSwitch.setOnCheckedChangeListener(onSelfLocationChecked);

        try {
            // If the package lookup throws, the version line is hidden instead of showing partial
            // text.
            txtVersionInfo.setText(getVersionInfo());
        } catch (PackageManager.NameNotFoundException e) {
            txtVersionInfo.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * True only when the system would show a rationale for both the coarse and the fine
     * permission. After a denial, the dialog appears when this is false.
     */
    private boolean canAskForLocationPermissions() {
        return shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * With permissions held, the new value is written at once. Without them, a request is made
     * with code 102; the switch already shows the new value, which onRequestPermissionsResult
     * either saves or undoes.
     */
    private CompoundButton.OnCheckedChangeListener onSelfLocationChecked = (buttonView, isChecked) -> {
        if (hasPermissions(MapActivity.LOCATION_PERMISSIONS)) {
            // We already have permissions, just update.
            appPreferencesManager.setShowMyLocationEnabled(isChecked);
        } else {
            // Need to ask permission, result is handled in onRequestPermissionsResult
            requestPermissions(MapActivity.LOCATION_PERMISSIONS, 102);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(requestCode == 102) {

            // Only the first result is checked. An empty array, which happens when the request is
            // cancelled, is treated as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Service the action the user was trying to perform now that we have permission.
                appPreferencesManager.setShowMyLocationEnabled(showMyLocationSwitch.isChecked());

            } else {

                // The listener is removed while the switch is flipped back, so the flip does not
                // start a second request. For example, the user turns the switch on, denies, and
                // it returns to off without a new prompt.
                showMyLocationSwitch.setOnCheckedChangeListener(null);
                showMyLocationSwitch.setChecked(!showMyLocationSwitch.isChecked());
                showMyLocationSwitch.setOnCheckedChangeListener(onSelfLocationChecked);

                if (!canAskForLocationPermissions()) {
                    // The permission can no longer be requested; tell the user it is needed
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.fragment_app_settings_perm_needed_title))
                            .setMessage(getString(R.string.fragment_app_settings_perm_needed_message))
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                }
            }
        }
    }

    /**
     * Selects the language stored in the application preferences. An unknown id falls back to
     * position 0.
     */
    private void setupLanguageSpinner() {
        List<AppLanguage> languages = languageUtil.getLanguages();
        LanguageSpinnerAdapter adapter = new LanguageSpinnerAdapter(languages);

        languageSpinner.setAdapter(adapter);

        // get the language id used currently here
        String selectedLangId = RalsaToApplication.getApplication().getAppPrefsManager().getSelectedLanguage();

        // convert the above id to corresponding position
        int position = getSelectedPos(selectedLangId);
        languageSpinner.setSelection(position);
    }

    /**
     * Walks the list comparing ids without case. For example, with ids en, fr, es and a stored FR,
     * the result is 1. A null or unmatched id gives 0.
     */
    private int getSelectedPos(String selectedLangId) {
        List<AppLanguage> languages = languageUtil.getLanguages();
        int position = 0;
        for (AppLanguage language : languages) {
            if (language.getId().equalsIgnoreCase(selectedLangId)) {
                return position;
            }
            position++;
        }
        return 0; // for safety, default to first item
    }

    @Override
    public void onResume() {
        super.onResume();
        // Event registration is paired with unregisterForEvents in onPause, so the @Subscribe
        // handler is tied to the resumed state.
        registerForEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Order matters: the time format, the switch values and units are stored first, then the
     * preferences are sent, and setLanguage comes last because a changed language finishes the
     * activities and restarts the app.
     */
    private void updatePreferences() {
        appPreferencesManager.setTime24HoursFormat(
                timeFormatRadioGroup.getCheckedRadioButtonId() == R.id.twenty_four_hours_format
        );

        saveFields();
        updateUnits();
        // In demo mode the preferences go to DemoManager instead of UserService.
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            userService.updatePreferences(theUserPreferences);
        } else {
            DemoManager.INSTANCE.updatePreferences(theUserPreferences);
        }
        setLanguage();
    }

    private void setLanguage() {
        String oldLanguage = appPreferencesManager.getSelectedLanguage();
        AppLanguage newLanguage = (AppLanguage) languageSpinner.getSelectedItem();

        // The ids are compared exactly. Only an id different from the stored one is saved and
        // leads to a restart; choosing the current language does nothing.
        if (!newLanguage.getId().equals(oldLanguage)) {
            Timber.i("setLanguage( " + newLanguage.getDisplayName() + ", " + newLanguage.getId() + " )");
            appPreferencesManager.setSelectedLanguage(newLanguage.getId());
            restartTheApp();
        }
    }

    private void restartTheApp() {
        // Closes this activity and the related ones below it in the task, then starts MainActivity
        // as a fresh launcher entry so the screens are rebuilt.
        ActivityCompat.finishAffinity(getActivity());
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Delivered through the Otto bus once the update event is posted; it tells the host that the
     * save finished.
     */
    @Subscribe
    public void onUserPreferencesUpdate(UserEvent.UpdatePreferences updatePreferences) {
        callbacks.onUpdateComplete();
    }

    private void saveFields() {
        theUserPreferences.setBatteryLevel(trueFalseValue(btnLowBattery));
        theUserPreferences.setLostConnection(trueFalseValue(btnLostConnection));
        theUserPreferences.setZoneNotification(trueFalseValue(btnExitsAndEntries));
        appPreferencesManager.setShowMyLocationEnabled(showMyLocationSwitch.isChecked());
    }

    private void updateUnits() {
        if (btnMetric.isChecked()) {
            appPreferencesManager.updateUnits(AppPreferencesManager.Units.metric);
        } else if (btnImperial.isChecked()){
            appPreferencesManager.updateUnits(AppPreferencesManager.Units.imperial);
        }
    }

    /**
     * Turns a switch into 1 when checked and 0 otherwise, the int form the UserPreferences setters
     * take.
     */
    private int trueFalseValue(Switch btn) {
        return btn.isChecked() ? 1 : 0;
    }

    private String getVersionInfo() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(
                getActivity().getPackageName(), 0);

        // Fills the version string with versionName and versionCode, in that order.
        return getString(R.string.support_version_info,
                packageInfo.versionName, packageInfo.versionCode);
    }

    /**
     * Stores the command in preferences for the map screen, brings an existing MapActivity forward
     * by clearing the activities above it, marks the launch as coming from cache, and finishes
     * this activity.
     */
    private void backToMap(int dashBoardCommand) {
        preferencesManager.setDashBoardCommand(dashBoardCommand);

        Intent mapIntent = new Intent(getActivity(), MapActivity.class);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mapIntent.putExtra("com.ralsato.fromCache", true);
        startActivity(mapIntent);
        getActivity().finish();
    }

    /**
     * The drawer always closes first. Nothing else happens when the fragment has no activity or
     * the connection is not ready. Screens that need devices are skipped when the device list is
     * null.
     */
    private void handleNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawers();

        if (getActivity() == null) {
            return;
        }
        if (!ConnectionManager.INSTANCE.isConnectedAndReady()) {
            // User must be connected to make use of the app.
            return;
        }

        List<Device> devices = deviceService.getListDevices();

        switch (item.getItemId()) {
            // Map and logout both go back to the map, and the item id is passed on as the
            // dashboard command.
            case R.id.navigation_item_map:
            case R.id.navigation_item_logout:
                backToMap(item.getItemId());
                break;

            case R.id.navigation_item_my_account:
                if (devices != null) {
                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                    // The list becomes a Device[] because putExtra needs a Serializable here.
                    intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
                break;

            case R.id.navigation_item_leaderboard:
                if (devices != null) {
                    Intent intent = new Intent(getActivity(), LeaderboardActivityV2.class);
                    intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
                break;

            case R.id.navigation_item_contacts:
                Intent contactsIntent = new Intent(getActivity(), ContactListActivity.class);
                startActivity(contactsIntent);
                break;

            case R.id.navigation_item_safe_zones:
                Intent safeZonesIntent = new Intent(getActivity(), SafeZoneActivity.class);
                startActivity(safeZonesIntent);
                break;

            case R.id.navigation_item_daily_planner:
                Intent dailyPlannerIntent = new Intent(getActivity(), DailyPlannerActivity.class);
                startActivity(dailyPlannerIntent);
                break;

            case R.id.navigation_item_support:
                Intent supportIntent = new Intent(getActivity(), SupportActivity.class);
                startActivity(supportIntent);
                break;

            case R.id.navigation_item_message:
                if (devices != null) {
                    Intent intent = new Intent(getActivity(), TokkActivity.class);
                    intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true as soon as one device is not a guest. An empty collection gives false.
     */
    private boolean isPrimaryUser(Collection<Device> devices) {
        for (Device device: devices) {
            if (!device.isGuest()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the devices group only when there are devices, and shows contacts, safe zones and
     * daily planner only for a primary user. For example, a single guest device leaves the group
     * visible and hides all three items.
     */
    private void updateNavigationMenu() {
        if (navigationView == null) {
            return;
        }
        Menu menu = navigationView.getMenu();
        if (menu == null) {
            return;
        }

        List<Device> listDevices = deviceService.getListDevices();

        menu.setGroupVisible(R.id.group_devices, !listDevices.isEmpty());
        boolean isPrimaryUser = isPrimaryUser(listDevices);
        MenuItem contacts = menu.findItem(R.id.navigation_item_contacts);
        if (contacts != null) {
            contacts.setVisible(isPrimaryUser);
        }
        MenuItem safeZones = menu.findItem(R.id.navigation_item_safe_zones);
        if (safeZones != null) {
            safeZones.setVisible(isPrimaryUser);
        }
        MenuItem dailyPlanner = menu.findItem(R.id.navigation_item_daily_planner);
        if (dailyPlanner != null) {
            dailyPlanner.setVisible(isPrimaryUser);
        }
    }

    /**
     * Backs the language spinner. Item ids are the positions, and each row shows the language's
     * display name.
     */
    public class LanguageSpinnerAdapter extends BaseAdapter {

        List<AppLanguage> languages;

        public LanguageSpinnerAdapter(List<AppLanguage> languages) {
            this.languages = languages;
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public AppLanguage getItem(int i) {
            return languages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent, R.layout.spinner_view_language);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent, R.layout.spinner_item_language);
        }

        /**
         * A recycled convertView is reused as the TextView. Otherwise the row is inflated with the
         * activity's inflater, and its root is cast to TextView, so both row layouts must have a
         * TextView root.
         */
        private View getCustomView(int position, View convertView, ViewGroup parent, int layoutId) {
            View v = convertView;
            TextView text;
            if (v == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                text = (TextView) vi.inflate(layoutId, parent, false);
            } else {
                text = (TextView) convertView;
            }
            text.setText(languages.get(position).getDisplayName());
            return text;
        }
    }
}
