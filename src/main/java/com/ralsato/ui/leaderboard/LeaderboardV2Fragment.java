/*
 * Shows a ranked list of devices' step counts for today, the week or the month, with a navigation
 * drawer that leads to other screens. onCreate reads a device array from the host activity's
 * intent. onCreateView binds the views and wires up the period spinner and the drawer. onResume
 * registers for events, blocks touches and starts a fetch. The results arrive as a
 * LeaderboardEvent.GetLeaderboardData, which becomes a LeaderboardReport. buildListViewItems then
 * picks the ranking for spinnerIndex, records the largest step count and installs a new
 * LeaderboardAdapter, which draws each row against that maximum.
 */
package com.ralsato.ui.leaderboard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.FilipCallback;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.service.LeaderboardService;
import com.ralsato.service.event.LeaderboardEvent;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.daily_planner.DailyPlannerActivity;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.settings.AppSettingsActivity;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.EditProfileActivity;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.tokk.TokkActivity;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import retrofit.client.Response;

import timber.log.Timber;

/**
 * Fragment for activity center.
 */
public class LeaderboardV2Fragment extends BaseFragment {
    /**
     * Rank labels for the first twelve positions. Rows from the thirteenth on show a plain number,
     * so position 12 displays "13".
     */
    private static final String[] RANK_STRING = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th", "11th", "12th"};
    // Intent params
    public static final String EXTRA_DEVICES = "com.ralsato.service.extra.devices";
    /**
     * Selected period: 0 means today, 1 means the week, and any other value means the month. Both
     * buildListViewItems and the adapter switch on it.
     */
    private int spinnerIndex = 0;
    /**
     * Largest step count in the current ranking. Every row's progress bar uses it as its maximum,
     * so the leader fills the bar; with counts of 8000 and 5000, the second bar shows 5000/8000,
     * about 62%.
     */
    private int maxProgressValue = 0;
    /**
     * Null until the first leaderboard event arrives. While it is null, buildListViewItems shows
     * no rows.
     */
    private LeaderboardReport leaderboardReport;

    // Data from services.
    @Inject
    LeaderboardService leaderboardService;
    @Inject
    ImageManager imageManager;
    @Inject
    AppPreferencesManager preferencesManager;
    @Inject
    DeviceService deviceService;

    /**
     * Devices used to look up names and photos by id. It is replaced with the service's current
     * list each time a drawer item passes the connection check.
     */
    private List<Device> devices;

    /**
     * Backing list that each LeaderboardAdapter reads directly. buildListViewItems clears it and
     * refills it in ranking order.
     */
    private List<ListItem> listItems;

    // Navigation drawer
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view) NavigationView navigationView;
    private RelativeLayout navigationHeader;

    @Nullable @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.TextViewDate) TextView textViewDateSelection;
    @BindView(R.id.SpinnerDate) Spinner spinnerDate;
    @BindView(R.id.leaderboard_list)
    ListView listView;
    @BindView(R.id.activity_spinner)
    ProgressBar activitySpinner;

    public LeaderboardV2Fragment() {
    }

    /**
     * Builds a leaderboard fragment.
     */
    public static Fragment newInstance() {
        return new LeaderboardV2Fragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("LeaderboardV2Fragment onCreate()");
        listItems = new ArrayList<>(); // Actual data displayed in the leaderboard list.
        // The host intent must carry a Device[] under EXTRA_DEVICES for the cast below to work.
        Intent intent = getActivity().getIntent();
        devices = Arrays.asList((Device[])intent.getSerializableExtra(EXTRA_DEVICES));

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_leaderboardv2, container, false);

        ButterKnife.bind(this, root);

        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        // toolbar is an optional binding and may be null here; the action bar is only configured
        // when one exists.
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Choosing a period rebuilds the list from the report already held, without starting a new
        // fetch.
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                spinnerIndex = position;
                buildListViewItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to today without rebuilding, so the list keeps its old rows until the
                // next build.
                spinnerIndex = 0;
            }
        });

        // Setup drawer actions
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_open_drawer, R.string.navigation_close_drawer) {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        toggle.syncState();

        navigationHeader = (RelativeLayout) navigationView.inflateHeaderView(R.layout.navigation_header);
        navigationView.setBackgroundColor(getActivity().getColor(R.color.timex_color));
        // Returning false leaves the tapped item unselected, because this screen stays as it is
        // while the chosen screen opens.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            handleNavigationItemSelected(menuItem);
            return false; });

        updateNavigationMenu();
        // The header's family entry closes the drawer and returns to the map, passing its own view
        // id as the command.
        TextView TextViewFamilyView = (TextView) navigationHeader.findViewById(R.id.TextView_FamilyView);
        TextViewFamilyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                backToMap(R.id.TextView_FamilyView);
            }
        });

        return root;
    }

    @Override public void onResume() {
        super.onResume();
        registerForEvents();
        // Touches are blocked and the list is hidden until the data event arrives.
        showActivitySpinner(true);
        // success does nothing. The list is filled by onGetLeaderboardData, so the event
        // registration above has to happen before the fetch starts.
        leaderboardService.fetchLeaderboardData(getActivity(), new FilipCallback<Boolean>(getActivity()) {
            @Override
            public void failure(Throwable throwable) {
                Activity activity = getActivity();
                // The fragment may be detached by the time this runs, so a null activity skips
                // both the back navigation and the toast.
                if (activity != null) {
                    activity.onBackPressed();
                    Timber.e("fetchLeaderboardData failed: " + throwable.getMessage());
                    Toast.makeText(activity,
                            R.string.toast_error_when_getting_activity_center,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void success(Boolean aBoolean, Response response) {
                // LeaderboardEvent.GetLeaderboardData is the event for successful fetched data.
            }
        });

    }

    @Override public void onPause() {
        super.onPause();
        // While paused, result events are not delivered to this fragment; onResume starts a new
        // fetch.
        unregisterForEvents();
    }


    /**
     * On event {@code LeaderboardEvent.GetLeaderboardData}.
     *
     * @param getLeaderboardData The callback when leaderboard have fetched successfully.
     */
    @Subscribe public void onGetLeaderboardData(LeaderboardEvent.GetLeaderboardData getLeaderboardData) {

        // Each event replaces the whole report and rebuilds the list for the current spinner
        // selection, then lifts the touch block.
        leaderboardReport = new LeaderboardReport(getLeaderboardData.leaderboardData);
        buildListViewItems();
        showActivitySpinner(false);
        Timber.i("Loading Leaderboard completed");
    }

    /**
     * Switches between the loading state and the list state. Passing true sets FLAG_NOT_TOUCHABLE
     * on the whole host window, so a later call with false is needed before the screen takes
     * touches again.
     */
    private void showActivitySpinner(Boolean show) {
        if (show) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            activitySpinner.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            activitySpinner.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private class ListItem {
        public LeaderboardReport.DeviceSummary deviceSummary;

        ListItem(LeaderboardReport.DeviceSummary deviceSummary) {
            this.deviceSummary = deviceSummary;
        }
    }

    private class LeaderboardAdapter extends ArrayAdapter<ListItem> {
        LeaderboardV2Fragment fragment;

        LeaderboardAdapter(LeaderboardV2Fragment fragment) {
            // Resource id 0 is passed because getView inflates the row layout itself. The adapter
            // is given listItems itself, so it shows whatever buildListViewItems put there.
            super(getActivity(), 0, listItems);
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ListItem listItem = getItem(position);

            if (listItem != null) {
                UserViewHolder holder;

                // Recycles rows: a newly inflated row gets a holder stored as its tag, and a
                // recycled row reads its holder back from that tag.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.row_item_leaderboardv2, parent, false);
                    holder = new UserViewHolder(convertView);
                    convertView.setTag(holder);
                }
                else {
                    holder = (UserViewHolder) convertView.getTag();
                }

                // Summaries without a matching device clear the name and photo views.
                Device device = getDevice(listItem.deviceSummary.getDeviceId());
                if (device != null) {
                    holder.tvFirstName.setText(device.getFirstName());
                    Bitmap bitmapdata = imageManager.getImage(device);
                    // Wraps the device image in a circular drawable for the round avatar.
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapdata);
                    roundedDrawable.setCircular(true);
                    holder.ivPhoto.setImageDrawable(roundedDrawable);
                } else {
                    holder.tvFirstName.setText("");
                    holder.ivPhoto.setImageDrawable(null);
                }

                String lastUpdatedString = "";
                try {
                    // The time shown is the moment the row is drawn, written as month/day/year
                    // with a 12-hour clock in the US locale; any formatting error leaves the label
                    // empty.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/d/yyyy h:mm:ss a", Locale.US);
                    lastUpdatedString = String.format(getString(R.string.leaderboard_lastupdate_date), dateFormat.format(new Date()));
                } catch (Exception e){
                    Timber.e("Error in LeaderBoard: " + e.getMessage());
                }
                holder.tvDate.setText(lastUpdatedString);

                // position is zero-based, so row 0 shows "1st", row 11 shows "12th" and row 12
                // shows "13".
                if (position < RANK_STRING.length) {
                    holder.tvRank.setText(RANK_STRING[position]);
                } else {
                    holder.tvRank.setText(String.valueOf(position + 1));
                }

                int sumStepCount;
                // Uses the same period mapping as buildListViewItems, so the count matches the
                // period whose maximum scales the bar.
                switch (spinnerIndex) {
                    case 0:
                        sumStepCount = listItem.deviceSummary.getTodayStepCount();
                        break;
                    case 1:
                        sumStepCount = listItem.deviceSummary.getWeekStepCount();
                        break;
                    default:
                        sumStepCount = listItem.deviceSummary.getMonthStepCount();
                }
                holder.tvSteps.setText(String.format("%d", sumStepCount));
                // The maximum is set before the progress value because ProgressBar clamps progress
                // to its current max.
                holder.pbProgress.setMax(maxProgressValue);
                holder.pbProgress.setProgress(sumStepCount);
            }

            return convertView;
        }
    }

    /**
     * Holds one row's views, bound once when the row is first inflated and reused as the row is
     * recycled.
     */
    static class UserViewHolder {
        @BindView(R.id.ivPhoto) ImageView ivPhoto;
        @BindView(R.id.tvRank) TextView tvRank;
        @BindView(R.id.tvFirstName) TextView tvFirstName;
        @BindView(R.id.tvSteps) TextView tvSteps;
        @BindView(R.id.tvDate) TextView tvDate;
        @BindView(R.id.progress) ProgressBar pbProgress;

        UserViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private void buildListViewItems(){
        List<LeaderboardReport.DeviceSummary> leaderSummaries;
        String weekDaysDateFormat = "EEEE',' MMMM d";
        SimpleDateFormat dateFormat = new SimpleDateFormat(weekDaysDateFormat, Locale.getDefault());
        String dateString = "";

        // Cleared and reset before the null check, so a call made before data arrives leaves no
        // items and a maximum of zero.
        listItems.clear();
        maxProgressValue = 0;
        if (leaderboardReport == null) {
            return;
        }

        // Today's ranking is labelled with the current weekday and date in the device locale. The
        // week and month rankings use fixed string resources.
        switch (spinnerIndex) {
            case 0:
                leaderSummaries = leaderboardReport.getTodayRanking();
                dateString = dateFormat.format(new Date());
                break;
            case 1:
                leaderSummaries = leaderboardReport.getWeekRanking();
                dateString = getString(R.string.leaderboard_week_selection);
                break;
            default:
                leaderSummaries = leaderboardReport.getMonthRanking();
                dateString = getString(R.string.leaderboard_month_selection);
                break;
        }

        textViewDateSelection.setText(dateString);

        // Keeps the order returned by the report, so list position is the rank. For counts 4200,
        // 7100 and 3000 the loop ends with maxProgressValue 7100.
        for (int i = 0; i < leaderSummaries.size(); i++) {
            int stepCount;
            switch (spinnerIndex) {
                case 0:
                    stepCount = leaderSummaries.get(i).getTodayStepCount();
                    break;
                case 1:
                    stepCount = leaderSummaries.get(i).getWeekStepCount();
                    break;
                default:
                    stepCount = leaderSummaries.get(i).getMonthStepCount();
                    break;
            }
            if (stepCount > maxProgressValue) {
                maxProgressValue = stepCount;
            }

            listItems.add(new ListItem(leaderSummaries.get(i)));
        }
        // A new adapter is installed on every build, so the rows are redrawn with the new period
        // and maximum.
        listView.setAdapter(new LeaderboardAdapter(this));
    }

    /**
     * Linear search by id that returns null when no device matches; getView then blanks the name
     * and the photo.
     */
    private Device getDevice(int deviceId) {
        for (Device device : devices) {
            if (device.id.intValue() == deviceId) {
                return device;
            }
        }
        return null;
    }

    /**
     * Stores the command in preferences for the map screen. CLEAR_TOP removes any activities above
     * an existing MapActivity, and finishing the host keeps it off the back stack.
     */
    private void backToMap(int command) {
        preferencesManager.setDashBoardCommand(command);
        Intent intent = new Intent(getActivity(),
                MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.ralsato.fromCache", true);
        startActivity(intent);
        getActivity().finish();
    }

    private void handleNavigationItemSelected(MenuItem menuItem) {
        Intent anIntent;

        // The drawer closes even when the checks below stop the navigation.
        drawerLayout.closeDrawers();

        if (getActivity() == null ) {
            return;
        }

        // Without a ready connection, a tap only closes the drawer.
        if (!ConnectionManager.INSTANCE.isConnectedAndReady()) {
            return;
        }
        // Refreshed here so the message and account screens receive the current device list.
        devices = deviceService.getListDevices();

        int command = menuItem.getItemId();

        switch (command) {
            case R.id.navigation_item_contacts:
                startActivity(new Intent(getActivity(), ContactListActivity.class));
                break;
            // Map and logout both return to the map; the item id, passed as the command, tells the
            // map which one was chosen.
            case R.id.navigation_item_map:
            case R.id.navigation_item_logout:
                backToMap(command);
                break;
            case R.id.navigation_item_safe_zones:
                startActivity(new Intent(getActivity(), SafeZoneActivity.class));
                break;
            case R.id.navigation_item_daily_planner:
                startActivity(new Intent(getActivity(), DailyPlannerActivity.class));
                break;
            case R.id.navigation_item_settings:
                anIntent = new Intent(getActivity(),
                        AppSettingsActivity.class);
                startActivity(anIntent);
                break;
            case R.id.navigation_item_message:
                // The message and account screens receive the device array as an extra and are not
                // opened when the list is null.
                if (devices != null) {
                    anIntent = new Intent(getActivity(),
                            TokkActivity.class);
                    anIntent.putExtra(EXTRA_DEVICES,
                            (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(anIntent);
                }
                break;
            case R.id.navigation_item_my_account:
                if (devices != null) {
                    anIntent = new Intent(getActivity(),
                            EditProfileActivity.class);
                    anIntent.putExtra(EXTRA_DEVICES,
                            (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(anIntent);
                }
                break;
            case R.id.navigation_item_support:
                startActivity(new Intent(getActivity(), SupportActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Returns true as soon as any device is not a guest; an empty collection gives false.
     */
    private boolean isPrimaryUser(Collection<Device> devices) {

        for (Device device : devices) {
            if (!device.isGuest()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hides the device group when there are no devices, and shows contacts, safe zones and the
     * daily planner only to a primary user. Items missing from the menu are skipped.
     */
    private void updateNavigationMenu() {

        if (navigationView == null) {
            return;
        }

        Menu menu = navigationView.getMenu();

        if (menu == null) {
            return;
        }

        List<Device> devices = deviceService.getListDevices();
        menu.setGroupVisible(R.id.group_devices, !devices.isEmpty());

        boolean primaryUser = isPrimaryUser(devices);

        MenuItem contacts = menu.findItem(R.id.navigation_item_contacts);

        if (contacts != null) {
            contacts.setVisible(primaryUser);
        }

        MenuItem safeZones = menu.findItem(R.id.navigation_item_safe_zones);

        if (safeZones != null) {
            safeZones.setVisible(primaryUser);
        }

        MenuItem dailyPlanner = menu.findItem(R.id.navigation_item_daily_planner);

        if (dailyPlanner != null) {
            dailyPlanner.setVisible(primaryUser);
        }
    }

}
