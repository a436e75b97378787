/*
 * Shows the user's alarms in a list and hands alarm edits and additions to the host activity.
 * Loading is a chain of bus events. onResume registers for events, shows the loading state and
 * requests devices. The device handler stores the devices and requests alarms. The alarm handler
 * keeps only alarms that are not in school mode, refreshes the adapter and toggles the empty
 * message. Taps on a row and on the add button each build an EditAlarm and pass it to the
 * activity's Callbacks, which onCreate requires the activity to implement.
 */
package com.ralsato.ui.alarms;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

public class AlarmListFragment extends BaseFragment {
    @Inject
    DeviceService deviceService;

    @Inject
    AlarmService alarmService;

    @Nullable @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.alarm_list) ListView listView;
    /**
     * Starts as an immutable empty list in onCreate and is replaced by a new filtered list after
     * each successful load. The adapter reads this field directly, so its row positions index this
     * list.
     */
    private List<Alarm> theAlarms;
    /**
     * Emptied and refilled in place by each device event, before alarms are requested.
     */
    private List<Device> availableDeviceList = new ArrayList<>();
    private Callbacks callbacks;
    private AlarmListAdapter adapter;

    public static AlarmListFragment newInstance() {
        return new AlarmListFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment cannot be created in an activity that does not implement Callbacks. Without
        // them, edit and add requests would have nowhere to go.
        if (!(getActivity() instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement AlarmsFragment.Callbacks");
        } else {
            callbacks = (Callbacks) getActivity();
        }

        setHasOptionsMenu(true);

        // The adapter sees zero rows until the first alarm response arrives.
        theAlarms = Collections.emptyList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_alarm_list, container, false);
        ButterKnife.bind(this, view);

        // The back button is optional in the layout, so a click listener is attached only when it
        // is present.
        ImageButton mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One adapter is built per view creation. Its constructor loads the alarm-type names from
        // resources.
        adapter = new AlarmListAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering before the device request ensures the response event is not missed.
        registerForEvents();

        listView.setAdapter(adapter);
        // The empty text and progress bar are looked up in the activity's views, not in this
        // fragment's view, and either may be absent.
        TextView emptyText = (TextView) getActivity().findViewById(R.id.empty);
        ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.pb_loading);

        // The empty text becomes the list's empty view, but both start hidden. Nothing flickers
        // while loading, and showNoAlarmMessage later decides whether the text appears.
        if (emptyText != null) {
            listView.setEmptyView(emptyText);
            listView.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.loading));
            emptyText.setVisibility(View.GONE);
        }

        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }

        // Starts the load chain: devices first, then alarms from onGetDevices.
        deviceService.getDevices();
    }


    @Override
    public void onPause() {
        super.onPause();
        // After this call, bus events are no longer delivered to the handlers while the fragment
        // is paused.
        unregisterForEvents();
    }

    public interface Callbacks {
        void editAlarm(EditAlarm alarm);

        void addAlarm(EditAlarm reminder);
    }

    /**
     * Caches a row's subviews in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView thePositionView;
        TextView theNameView;
        TextView theDeviceNamesView;
        View theEnabledView;

        public ViewHolder(TextView thePositionView, TextView theNameView,
                          TextView theDeviceNamesView, View theEnabledView) {
            this.thePositionView = thePositionView;
            this.theNameView = theNameView;
            this.theDeviceNamesView = theDeviceNamesView;
            this.theEnabledView = theEnabledView;
        }
    }
    public class AlarmListAdapter extends BaseAdapter {
        private String[] mAlarmsArray;

        AlarmListAdapter() {
            // Alarm-type names, indexed by Alarm.getType().
            this.mAlarmsArray = AlarmListFragment.this.getResources().getStringArray(R.array.alarm_type_array);
        }

        @Override public int getCount() {
            return theAlarms.size();
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public Object getItem(int position) {
            return theAlarms.get(position);
        }

        /**
         * Recycles convertView when one is supplied and only rebinds its cached holder. Otherwise
         * it inflates a new row and stores a holder on it.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.row_item_alarm, null);

                holder = new ViewHolder(
                        (TextView) convertView.findViewById(R.id.alarm_index),
                        (TextView) convertView.findViewById(R.id.alarm_name),
                        (TextView) convertView.findViewById(R.id.device_list),
                        convertView.findViewById(R.id.alarm_enabled));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Alarm alarm = (Alarm) getItem(position);

            String alarmName = alarm.getName();
            // The type name replaces the stored name only for types from 0 up to length minus 2.
            // For example, with a 4-entry array, types 0 to 2 show array names, while type 3 or -1
            // keeps alarm.getName().
            if(alarm.getType() >= 0 && alarm.getType() + 1 < mAlarmsArray.length) {
                alarmName = mAlarmsArray[alarm.getType()];
            }

            // Row numbers are shown 1-based.
            holder.thePositionView.setText(String.valueOf(position + 1));
            holder.theNameView.setText(alarmName);
            if (CollectionUtils.isNotEmpty(alarm.getDevices())) {
                holder.theDeviceNamesView.setText(joinDeviceNames(alarm.getDevices()));
            } else {
                holder.theDeviceNamesView.setText("");
            }
            holder.theEnabledView.setBackgroundResource(alarm.isEnabled() ?
                    R.drawable.circle_active :
                    R.drawable.circle_gray);
            return convertView;
        }

        /**
         * Appends each device's first name followed by ", ", then trims the final two characters.
         * For devices "A" and "B", this gives "A, B, " and then "A, B". An empty list skips the
         * trim and returns "".
         */
        private String joinDeviceNames(List<Device> posDevices) {
            StringBuilder builder = new StringBuilder();
            for (Device device : posDevices) {
                builder.append(device.getFirstName())
                        .append(", ");
            }
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 2);
            }
            return builder.toString();
        }
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All event) {
        // Replaces the stored devices instead of accumulating them across resumes.
        availableDeviceList.clear();
        availableDeviceList.addAll(event.theDevices);
        alarmService.getAlarms(getActivity());
    }

    @SuppressWarnings("ConstantConditions")
    @Subscribe
    public void onGetAlarms(AlarmEvent.GetAlarms event) {
        // Empties the current list and refreshes right away, so stale rows disappear even when
        // this load then fails.
        theAlarms.clear();
        adapter.notifyDataSetChanged();
        ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.pb_loading);

        if (pb != null)
            pb.setVisibility(View.GONE);

        if (event.response.isSuccessfull()) {
            AlarmList alarmList = event.alarmList;
            // School-mode alarms are dropped here, so they never appear in the list or reach
            // editAlarm.
            theAlarms = new ArrayList<>();
            for (Alarm alarm : alarmList.getAlarms()) {
                if (!alarm.isSchoolMode()) {
                    theAlarms.add(alarm);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.toast_error_when_getting_reminders),
                    Toast.LENGTH_LONG).show();
        }

        // The message shows whenever nothing is listed, whether because the load failed or because
        // every alarm was filtered out.
        showNoAlarmMessage(CollectionUtils.isEmpty(theAlarms));
        Timber.i("Loading Alarms completed");
    }

    /**
     * The position comes from the list click and indexes the filtered theAlarms. The tapped
     * alarm's devices are passed both as an id list and as the device objects.
     */
    @OnItemClick(R.id.alarm_list) public void editAlarm(int position) {
        Alarm alarm = (Alarm) adapter.getItem(position);
        List<Integer> selectedDevices = new ArrayList<>();
        //Creating list of current selected devices
        for (Device theDevice : alarm.getDevices()) {
            selectedDevices.add(theDevice.getId());
        }

        EditAlarm editAlarm = new EditAlarm(alarm.getId(), alarm.getType(), alarm.getName(),
                alarm.getMessage(), alarm.isEnabled(), alarm.getTime(),
                alarm.getEndTime(), alarm.getWeekDays(), selectedDevices, false);

        editAlarm.setDevicesList(alarm.getDevices());

        callbacks.editAlarm(editAlarm);
    }

    /**
     * Returns without action if theAlarms was never set, which happens only before onCreate has
     * run.
     */
    @OnClick(R.id.button_add) public void onAddButtonClicked() {
        if (theAlarms == null) return;

        EditAlarm newAlarm = new EditAlarm();
        newAlarm.setSchoolMode(false);

        //to set the smart watch(s) for automatically selection
        if(adapter.getCount() > 0) {
            Alarm nextAlarm = (Alarm)adapter.getItem(0);
            List<Integer> selectedDevices = new ArrayList<>();
            //Creating list of current selected devices
            for (Device theDevice : nextAlarm.getDevices()) {
                selectedDevices.add(theDevice.getId());
            }

            newAlarm.setDevicesList(nextAlarm.getDevices());
        }
        callbacks.addAlarm(newAlarm);
    }

    /**
     * Always writes the no-alarm text, which replaces the loading text set in onResume. Only
     * visibility depends on isEmpty.
     */
    private void showNoAlarmMessage(boolean isEmpty) {
        TextView emptyText = (TextView) getActivity().findViewById(R.id.empty);

        if ((emptyText != null)) {
            emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            emptyText.setText(getString(R.string.alarms_no_alarm_message));
        }
    }
}
