/*
 * Shows the daily planner screen with a toolbar, a navigation drawer and three feature tiles. Each
 * tile has a layout and an image button, and clicks on either open the same activity for
 * schedules, school mode or tasks and rewards. Drawer items are routed through
 * handleNavigationItemSelected, which either starts a feature activity or calls backToMap; some
 * feature activities receive the current devices as a Device[] extra. The header's family view
 * text also calls backToMap. Event registration follows onResume and onPause.
 */
package com.ralsato.ui.daily_planner;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.AppPreferencesManager;
import com.ralsato.ConnectionManager;
import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.BaseFragment;
import com.ralsato.ui.alarms.AlarmActivity;
import com.ralsato.ui.leaderboard.LeaderboardActivityV2;
import com.ralsato.ui.map.MapActivity;
import com.ralsato.ui.safezone.SafeZoneActivity;
import com.ralsato.ui.schoolmode.SchoolModeListActivity;
import com.ralsato.ui.settings.AppSettingsActivity;
import com.ralsato.ui.settings.ContactListActivity;
import com.ralsato.ui.settings.EditProfileActivity;
import com.ralsato.ui.support.SupportActivity;
import com.ralsato.ui.tasksandrewards.TasksAndRewardsListActivity;
import com.ralsato.ui.tokk.TokkActivity;

import java.io.Serializable;
import java.util.List;

import javax.inject.Inject;

public class DailyPlannerFragment extends BaseFragment {

    /**
     * Receives the dashboard command written by backToMap.
     */
    @Inject
    AppPreferencesManager preferencesManager;

    /**
     * Supplies the device list, read at the moment a drawer item is chosen.
     */
    @Inject
    DeviceService deviceService;


    public static Fragment newInstance() {
        return new DailyPlannerFragment();
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.navigation_view)
    NavigationView navigationView;

    /**
     * Inflated in onCreateView; it holds the family view text.
     */
    private RelativeLayout navigationHeader;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_daily_planner, container, false);
        // Binding must come before any use of toolbar, drawerLayout or navigationView, which stay
        // null until then.
        ButterKnife.bind(this, rootView);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            // Up navigation and the title are hidden, so the drawer toggle supplies the toolbar's
            // navigation icon instead.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        }
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawerLayout, toolbar, R.string.navigation_open_drawer, R.string.navigation_close_drawer) {
            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // syncState sets the toggle icon to match whether the drawer is currently open.
        toggle.syncState();

        navigationHeader = (RelativeLayout) navigationView.inflateHeaderView(R.layout.navigation_header);
        navigationView.setBackgroundColor(getActivity().getColor(R.color.timex_color));
        navigationView.setNavigationItemSelectedListener(item -> {
            handleNavigationItemSelected(item);
            // Returning false leaves the tapped item unmarked as selected in the drawer.
            return false;
        });
        TextView familyViewText = (TextView) navigationHeader.findViewById(R.id.TextView_FamilyView);
        familyViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                // The view id is passed as the command, so the stored command is this view's id,
                // just as drawer items store theirs.
                backToMap(R.id.TextView_FamilyView);
            }
        });

        return rootView;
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

    /**
     * Each tile reacts to clicks on its layout and on its image button, and both go to the same
     * Open method.
     */
    @OnClick(R.id.Schedule)
    public void LayoutRemindersClick(View view)
    {
        OpenSchedule();
    }
    @OnClick(R.id.ImageButton_Schedule)
    public void RemindersClick(View view)
    {
        OpenSchedule();
    }

    @OnClick(R.id.School_Mode)
    public void LayoutSchoolModeClick(View view)
    {
        OpenSchoolMode();
    }
    @OnClick(R.id.ImageButton_SchoolMode)
    public void SchoolModeClick(View view)
    {
        OpenSchoolMode();
    }

    @OnClick(R.id.Tasks_Rewards)
    public void LayoutTasksAndrewardsClick(View view)
    {
        OpenTasksAndRewards();
    }
    @OnClick(R.id.ImageButton_TasksRewards)
    public void TasksAndrewardsClick(View view)
    {
        OpenTasksAndRewards();
    }

    private void OpenSchedule()
    {
        Intent intent = new Intent(getActivity(), AlarmActivity.class);
        startActivity(intent);
    }

    private void OpenSchoolMode()
    {
        Intent intent = new Intent(getActivity(), SchoolModeListActivity.class);
        startActivity(intent);
    }

    private void OpenTasksAndRewards()
    {
        Intent intent = new Intent(getActivity(), TasksAndRewardsListActivity.class);
        startActivity(intent);
    }

    /**
     * Stores the command in preferences before starting MapActivity, so it is already saved when
     * the map screen starts. If MapActivity is already in the task, CLEAR_TOP removes the
     * activities above it, and finish closes this screen as well. The fromCache extra is set to
     * true on every call.
     */
    private void backToMap(int command) {
        preferencesManager.setDashBoardCommand(command);

        final Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.ralsato.fromCache", true);
        startActivity(intent);
        getActivity().finish();
    }

    private void handleNavigationItemSelected(final MenuItem item) {
        // The drawer closes first, so it also closes when the checks below return without
        // navigating.
        drawerLayout.closeDrawers();

        if (getActivity() == null) {
            return;
        }

        // While the connection is not ready, every drawer item does nothing beyond closing the
        // drawer.
        if (!ConnectionManager.INSTANCE.isConnectedAndReady()) {
            return;
        }

        // Read once for the cases that pass devices; a null list makes leaderboard, my account and
        // message do nothing.
        final List<Device> devices = deviceService.getListDevices();

        final int id = item.getItemId();
        switch (id) {
            case R.id.navigation_item_map:
            // Map and logout both go through backToMap and differ only in the item id stored as
            // the command.
            case R.id.navigation_item_logout:
                backToMap(id);
                return;

            case R.id.navigation_item_leaderboard:

                if (devices != null) {
                    final Intent intent = new Intent(getActivity(), LeaderboardActivityV2.class);
                    // The list becomes a Device[] because the extra is put as a Serializable
                    // array.
                    intent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(intent);
                }
                return;

            case R.id.navigation_item_contacts:
                final Intent intent = new Intent(getActivity(), ContactListActivity.class);
                startActivity(intent);
                return;

            case R.id.navigation_item_safe_zones:
                final Intent safeZonesIntent = new Intent(getActivity(), SafeZoneActivity.class);
                startActivity(safeZonesIntent);
                return;

            case R.id.navigation_item_settings:
                final Intent settingsIntent = new Intent(getActivity(), AppSettingsActivity.class);
                startActivity(settingsIntent);
                return;

            case R.id.navigation_item_my_account:
            {
                if (devices != null) {
                    final Intent accountIntent = new Intent(getActivity(), EditProfileActivity.class);
                    accountIntent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(accountIntent);
                }
            }
            return;

            case R.id.navigation_item_support:
                final Intent openSupport = new Intent(getActivity(), SupportActivity.class);
                startActivity(openSupport);
                return;

            case R.id.navigation_item_message:
                if (devices != null) {
                    final Intent msgintent = new Intent(getActivity(), TokkActivity.class);
                    msgintent.putExtra("com.ralsato.service.extra.devices", (Serializable) devices.toArray(new Device[devices.size()]));
                    startActivity(msgintent);
                }
                return;

            default:
                return;
        }

    }


}
