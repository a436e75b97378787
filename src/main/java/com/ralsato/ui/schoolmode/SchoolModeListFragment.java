/*
 * Shows the user's school modes in a list and starts adding or editing them through the host
 * activity. Loading is a chain: onResume shows the progress bar and requests devices; onGetDevices
 * stores them and then requests alarms; onGetAlarms keeps only the alarms flagged as school modes,
 * hides the progress bar and refreshes the adapter. The adapter reads theSchoolModes directly, so
 * that list must be replaced or changed before notifyDataSetChanged is called. Taps on a row or on
 * the add button turn an Alarm into an EditAlarm and hand it to the Callbacks host.
 */
package com.ralsato.ui.schoolmode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ralsato.R;
import com.ralsato.model.Alarm;
import com.ralsato.model.AlarmList;
import com.ralsato.model.Device;
import com.ralsato.model.EditAlarm;
import com.ralsato.service.AlarmService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.AlarmEvent;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

import timber.log.Timber;

public class SchoolModeListFragment extends BaseFragment {

    public static SchoolModeListFragment newInstance() {
        return new SchoolModeListFragment();
    }

    @BindView(R.id.school_mode_list)
    ListView listView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Inject
    DeviceService deviceService;

    @Inject
    AlarmService alarmService;

    private SchoolModeListAdapter adapter;

    /**
     * Set to an empty list in onCreate and replaced with a new list after each successful load.
     * The adapter shares it and reads it by position.
     */
    private List<Alarm> theSchoolModes;

    /**
     * The host activity must implement this; onCreate throws otherwise.
     */
    public interface Callbacks {
        public void addSchoolMode(EditAlarm editAlarm);

        public void editSchoolMode(EditAlarm editAlarm);
    }

    private Callbacks callbacks;

    /**
     * Devices from the latest device event, refilled in place on each event.
     */
    private List<Device> availableDeviceList = new ArrayList<Device>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("SchoolModeListFragment onCreate()");
        // Checked in onCreate, so a wrong host fails as soon as the fragment is created rather
        // than on the first tap.
        if (getActivity() instanceof Callbacks) {
            callbacks = (Callbacks) getActivity();
        } else {
            throw new IllegalArgumentException("Activity must implement SchoolModesFragment.Callbacks");
        }
        setHasOptionsMenu(true);
        theSchoolModes = Collections.emptyList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_school_mode_list, container, false);
        ButterKnife.bind(this, root);

        // Assumes the host is an AppCompatActivity; with any other activity this cast throws.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The info area is optional in the layout. When it is present, tapping it opens a
        // non-cancelable dialog that closes only through its OK button.
        View viewSchoolModeInfos = root.findViewById(R.id.layout_schoolmode_infos);
        if (viewSchoolModeInfos != null) {
            viewSchoolModeInfos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.school_mode_learn_more_title)
                            .setMessage(R.string.school_mode_learn_more_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

        }

        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        adapter = new SchoolModeListAdapter();
        listView.setAdapter(adapter);
        // The list shows this view while the adapter has no items; showEmptyMessage sets its text.
        listView.setEmptyView(root.findViewById(R.id.empty));
        return root;
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All deviceEvent) {
        // Clearing before adding makes the list mirror only the latest event instead of collecting
        // duplicates across resumes.
        availableDeviceList.clear();
        availableDeviceList.addAll(deviceEvent.theDevices);
        // Alarms are requested only after devices arrive, so on every resume the two loads happen
        // in this order.
        alarmService.getAlarms(getActivity());
    }

    @Subscribe
    public void onGetAlarms(AlarmEvent.GetAlarms getAlarms) {

        // Cleared first so that a failed load leaves no stale rows: on failure the list stays
        // empty, the adapter shows nothing and the empty message appears.
        theSchoolModes.clear();
        ProgressBar pbLoading = (ProgressBar) getActivity().findViewById(R.id.pb_loading);
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }

        if (getAlarms.response.isSuccessfull()) {

            AlarmList alarmList = getAlarms.alarmList;
            // A fresh list is built rather than filled in place, which also replaces the immutable
            // empty list from onCreate. For example, alarms A, B and C, of which B and C are
            // school modes, give a list of B and C, shown as rows 1 and 2.
            theSchoolModes = new ArrayList<>();

            for (Alarm alarm : alarmList.getAlarms()) {
                if (alarm.isSchoolMode()) {
                    theSchoolModes.add(alarm);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(R.string.toast_error_when_getting_school_mode), Toast.LENGTH_LONG).show();
        }
        // Also reached after a successful load that contains no school-mode alarms.
        if (CollectionUtils.isEmpty(theSchoolModes)) {
            showEmptyMessage();
        }

        Timber.i("Loading School Mode completed");
    }

    @Override
    public void onResume() {
        super.onResume();
        registerForEvents();
        // Both views are looked up in the activity and either may be absent, so each is
        // null-checked before it is shown or hidden.
        ProgressBar pbLoading = (ProgressBar) getActivity().findViewById(R.id.pb_loading);
        TextView tvEmpty = (TextView) getActivity().findViewById(R.id.empty);
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.GONE);
        }
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
        deviceService.getDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @OnItemClick(R.id.school_mode_list)
    public void editSchoolMode(int position) {
        // Positions index theSchoolModes directly, because the adapter reads that list.
        Alarm schoolModeToEdit = (Alarm) adapter.getItem(position);
        // The EditAlarm carries the devices twice: once as their ids here, and once as the Device
        // list set below.
        List<Integer> deviceWatchIdList = new ArrayList<>();
        for (Device device : schoolModeToEdit.getDevices()) {
            deviceWatchIdList.add(device.getId());
        }
        // intValue() narrows the boxed id to int and throws if the id is null.
        EditAlarm editAlarm = new EditAlarm(schoolModeToEdit.getId().intValue(),
                schoolModeToEdit.getType(),
                schoolModeToEdit.getName(), schoolModeToEdit.getMessage(),
                schoolModeToEdit.isEnabled(),
                schoolModeToEdit.getTime(),
                schoolModeToEdit.getEndTime(),
                schoolModeToEdit.getWeekDays(),
                deviceWatchIdList, schoolModeToEdit.isSchoolMode());
        editAlarm.setDevicesList(schoolModeToEdit.getDevices());
        callbacks.editSchoolMode(editAlarm);
    }

    @OnClick(R.id.button_add)
    public void onAddButtonClicked() {
        if (theSchoolModes != null) {
            EditAlarm editAlarm = new EditAlarm();
            // Flagged as a school mode before it is handed to the host.
            editAlarm.setSchoolMode(true);
            // When at least one school mode is listed, the new one starts with the devices of the
            // first row.
            if (adapter.getCount() > 0) {
                Alarm schoolModeToEdit = (Alarm) adapter.getItem(0);
                List<Integer> deviceWatchIdList = new ArrayList<>();
                for (Device device : schoolModeToEdit.getDevices()) {
                    deviceWatchIdList.add(device.getId());
                }
                editAlarm.setDevicesList(schoolModeToEdit.getDevices());
            }
            callbacks.addSchoolMode(editAlarm);
        }
    }

    private void showEmptyMessage() {
        TextView tvEmpty = (TextView) getActivity().findViewById(R.id.empty);
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getString(R.string.school_modes_enter_first_task));
        }
    }

    /**
     * Adapter over theSchoolModes. Each row shows a 1-based index, the name, the devices' first
     * names and an enabled indicator.
     */
    public class SchoolModeListAdapter extends BaseAdapter {

        private String[] mSchoolModesArray;

        SchoolModeListAdapter() {
            mSchoolModesArray = getResources().getStringArray(R.array.school_mode_type_array);
        }

        @Override
        public int getCount() {
            return theSchoolModes.size();
        }

        @Override
        public Object getItem(int position) {
            return theSchoolModes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // A row is inflated only when none is offered for reuse. The ViewHolder stored in its
            // tag spares later findViewById calls on recycled rows.
            if (row == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(R.layout.row_item_school_mode, null);
                holder = new ViewHolder(
                        (TextView) row.findViewById(R.id.school_mode_index),
                        (TextView) row.findViewById(R.id.school_mode_name),
                        (TextView) row.findViewById(R.id.device_list),
                        row.findViewById(R.id.school_mode_enabled));
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            Alarm schoolMode = (Alarm) getItem(position);
            String schoolModesString = schoolMode.getName();

            // Shows a 1-based index: position 0 displays "1".
            holder.thePositionView.setText(String.valueOf(position + 1));
            holder.theNameView.setText(schoolModesString);

            if (CollectionUtils.isNotEmpty(schoolMode.getDevices())) {
                holder.theDeviceNamesView.setText(joinDeviceNames(schoolMode.getDevices()));
            } else {
                // recycled rows may still show another school mode's devices
                holder.theDeviceNamesView.setText("");
            }

            // Only the background drawable changes, so enabled and disabled rows differ just by
            // their circle's look.
            holder.theEnabledView.setBackgroundResource(schoolMode.isEnabled() ? R.drawable.circle_active : R.drawable.circle_gray);
            return row;
        }

        /**
         * Appends each first name followed by ", " and then cuts the trailing separator, so first
         * names X and Y become "X, Y".
         */
        private String joinDeviceNames(List<Device> deviceList) {
            StringBuilder builder = new StringBuilder();
            for (Device device : deviceList) {
                builder.append(device.getFirstName()).append(", ");
            }
            // Guards the trim, so an empty device list yields an empty string instead of a
            // negative length.
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 2);
            }
            return builder.toString();
        }

    }

    /**
     * Holds a row's child views, so getView can refill a recycled row without searching it again.
     */
    private static class ViewHolder {
        TextView thePositionView;
        TextView theNameView;
        TextView theDeviceNamesView;
        View theEnabledView;

        public ViewHolder(TextView thePositionView, TextView theNameView, TextView theDeviceNamesView, View theEnabledView) {
            this.thePositionView = thePositionView;
            this.theNameView = theNameView;
            this.theDeviceNamesView = theDeviceNamesView;
            this.theEnabledView = theEnabledView;
        }
    }

}
