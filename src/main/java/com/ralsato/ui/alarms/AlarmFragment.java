/*
 * Lets the user create or edit one alarm: its time, enabled switch, week days, type or custom
 * name, and which non-guest devices it applies to. The EditAlarm arrives serialized in the
 * fragment arguments. onCreateView fills the form from it. onResume registers for bus events and
 * asks DeviceService for devices, and onGetDevices then builds one switch row per device. Saving
 * from the menu validates the form, copies it back into the alarm and calls AlarmService add or
 * edit; the result comes back as an AlarmEvent and is passed to the host activity through
 * Callbacks.
 */
package com.ralsato.ui.alarms;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.andreabaccega.widget.FormEditText;
import com.makeramen.RoundedImageView;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.model.Device;
import com.ralsato.model.EditAlarm;
import com.ralsato.service.AlarmService;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.AlarmEvent;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class AlarmFragment extends BaseFragment {
    /**
     * The same key is written by newInstance and read back in onCreate.
     */
    private static final String ARG_ALARM = "alarm";
    @Inject
    DeviceService deviceService;
    @Inject
    ImageStore imageStore;
    @Inject
    ImageManager imageManager;
    @Inject
    AlarmService alarmService;

    @Nullable
    @BindView(R.id.TextView_Title)
    TextView TextView_Title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.alarm_enabled)
    Switch switchEnabledAlarm;
    @BindView(R.id.alarm_timepicker)
    TimePicker tpTime;
    @BindView(R.id.alarm_days)
    LinearLayout alarmDays;
    @BindView(R.id.device_container)
    LinearLayout deviceContainer;
    @BindView(R.id.alarm_type)
    Spinner spinnerAlarmType;
    @BindView(R.id.alarm_name)
    FormEditText textAlarmName;

    @BindView(R.id.alarm_delete)
    Button btnDelete;

    /**
     * Read from the arguments in onCreate and dereferenced without a check in onCreateView, so the
     * fragment must be built through newInstance. Form values are written into this same object
     * before it is sent to AlarmService.
     */
    private EditAlarm theAlarm;
    /**
     * Empty until the first DeviceEvent.All arrives. Before then, the save check for at least one
     * device fails and the delete message lists no names.
     */
    private List<Device> availableDeviceList = new ArrayList<>();

    /**
     * Set to true in saveOrUpdate and set back to false only when an add or edit fails.
     * onPrepareOptionsMenu reads it to keep the save item disabled while a request is pending.
     */
    private boolean isSaving;

    /**
     * Set in onCreate and cleared in onDetach.
     */
    private Callbacks callbacks;

    public static Fragment newInstance(EditAlarm alarm) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_ALARM, alarm);

        Fragment fragment = new AlarmFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity is checked here so that a host without Callbacks fails as soon as the
        // fragment is created.
        if (!(getActivity() instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity should implements Callbacks");
        }
        callbacks = (Callbacks) getActivity();

        if (getArguments() != null) {
            theAlarm = (EditAlarm) getArguments().getSerializable(ARG_ALARM);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        ButterKnife.bind(this, view);

        // The last entry of this string array is the "Other" type, whose name the user types.
        // handleAlarmTypeSelected, valid and copyFormValues all treat the last position that way.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.alarm_type_array, android.R.layout.simple_spinner_item);
        spinnerAlarmType.setAdapter(adapter);

        int titleId;

        if (theAlarm.isNew()) {
            titleId = R.string.title_activity_alarm_new;
            newAlarm();
        } else {
            populateAlarm();
            titleId = R.string.title_activity_alarm_edit;
        }

        // The cast requires the host to be an AppCompatActivity as well as a Callbacks.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if(activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView_Title.setText(titleId);
        }

        // The navigation icon, set above to the cancel drawable, reports cancel to the host.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onCancel();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the device request makes sure the DeviceEvent.All reply can be
        // received. Events reach this fragment only between onResume and onPause.
        registerForEvents();

        // Load the devices.
        deviceService.getDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @OnClick(R.id.alarm_delete)
    public void handleDeleteButton() {
        // Names are resolved against availableDeviceList, so the message holds only devices that
        // are loaded and match the alarm's ids.
        String deleteMessage = joinDeviceNames(theAlarm.getDevices());

        String message = String.format(getString(R.string.alarms_message_delete_alarm), deleteMessage);

        AlertDialog dlgAlert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alarms_message_delete_alarm_title)
                .setMessage(message).setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In demo mode nothing is deleted; a popup explains that the feature is
                        // not allowed.
                        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
                            alarmService.deleteAlarm(theAlarm);
                        } else {
                            DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
                        }
                        dialog.dismiss();
                    }
                }).create();

        dlgAlert.show();
    }

    @OnItemSelected(R.id.alarm_type)
    public void handleAlarmTypeSelected(int position) {
        // The tag holds the last position already handled. A repeat of the same position,
        // including the one fired by setSelection in populateAlarm, leaves the name field
        // untouched.
        Integer tagId = (Integer)spinnerAlarmType.getTag();
        if (tagId != null && tagId == position)
            return;

        spinnerAlarmType.setTag(position);

        String[] alarmTypes = getResources().getStringArray(R.array.alarm_type_array);
        // Each real change of type clears the custom name.
        textAlarmName.setText("");

        if (position == alarmTypes.length - 1) {
            // Other is selected.
            showPrompt();
            textAlarmName.setVisibility(View.VISIBLE);
        } else {
            textAlarmName.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list by looping over availableDeviceList first, so names follow device load order
     * rather than the order of the ids. For example, devices A(1) and B(2) with ids [2, 1] give
     * "A, B". An id that appears twice is appended twice.
     */
    private String joinDeviceNames(List<Integer> deviceIds) {
        StringBuilder sb = new StringBuilder();
        for (Device device: availableDeviceList) {
            for (Integer deviceId: deviceIds) {
                if (deviceId.compareTo(device.getId()) == 0) {
                    sb.append(device.getFirstName());
                    sb.append(", ");
                }
            }
        }
        // Removes the trailing ", " left by the last name. On an empty result nothing is cut.
        if (sb.length() > 0)
            sb.setLength(sb.length() - 2);

        return sb.toString();
    }


    /**
     * Asks for a custom alarm name in a dialog. Pressing OK stores the trimmed text, or the
     * "Other" label when it is blank, in both theAlarm and the name field. Pressing Cancel leaves
     * the field empty, because handleAlarmTypeSelected already cleared it.
     */
    private void showPrompt() {
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View view = layoutInflaterAndroid.inflate(R.layout.prompts, null);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
        alertDialogBuilderUserInput.setView(view);

        final EditText userInput = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint(R.string.alarm_popup_input_hint);

        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok,
                                   new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogBox, int id) {
                                            // trimToNull turns input that is only whitespace into
                                            // null, which the fallback below then replaces.
                                            String typeName = StringUtils.trimToNull(userInput.getText().toString());
                                            if (StringUtils.isEmpty(typeName)) {
                                                String[] alarmTypes = getResources().getStringArray(R.array.alarm_type_array);
                                                typeName = alarmTypes[alarmTypes.length - 1];
                                            }
                                            theAlarm.setName(typeName);
                                            textAlarmName.setText(typeName);
                                        }
                                   }
                )
                .setNegativeButton(R.string.cancel,
                                   new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialogBox, int id) {
                                           dialogBox.cancel();
                                       }
                                   }
                );

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    private void populateAlarm() {
        // The time is in seconds since midnight. For example, 27000 gives 27000/3600 = 7 hours and
        // (27000 − 25200)/60 = 30 minutes, which is 07:30.
        long time = theAlarm.getTime();// in seconds

        int hours = (int) time / 60 / 60;
        int minutes = (int) (time - hours * 60 * 60) / 60;

        tpTime.setHour(hours);
        tpTime.setMinute(minutes);
        switchEnabledAlarm.setChecked(theAlarm.isEnabled());

        // Entry i of the week-day list drives child i of alarmDays. This is the same order
        // updateWeekdays writes back, so a load and save keeps each day in place.
        for(int i = 0; i < theAlarm.getWeekDays().size(); i++) {
            Boolean enable = theAlarm.getWeekDays().get(i);
            ToggleButton toggleBTN = (ToggleButton) alarmDays.getChildAt(i);

            toggleBTN.setChecked(enable);

            if (enable) {
                toggleBTN.setBackgroundResource(R.drawable.circle_active);
                toggleBTN.setTextColor(getResources().getColor(R.color.white, null));
            } else {
                toggleBTN.setBackgroundResource(R.drawable.circle_white_stroke);
                toggleBTN.setTextColor(getResources().getColor(R.color.darkgray, null));
            }
        }

        textAlarmName.setText(theAlarm.getName());
        // The custom name field is made visible only for stored type 4; otherwise it keeps its
        // visibility from the layout.
        if (theAlarm.getType() != null && theAlarm.getType().equals(4)) {
            textAlarmName.setVisibility(View.VISIBLE);
        }

        // The tag is set before the selection so that the onItemSelected call fired by
        // setSelection returns early. Otherwise it would clear the name just loaded. For example,
        // a type-4 alarm gets tag 4, then selection 4, and the callback sees 4 == 4.
        spinnerAlarmType.setTag(theAlarm.getType());
        spinnerAlarmType.setSelection(theAlarm.getType());
    }

    private void newAlarm() {
        // A new alarm has nothing to delete, so the delete button is hidden. School mode is also
        // forced off here, as it is again when the form is copied.
        theAlarm.setSchoolMode(false);
        btnDelete.setVisibility(View.GONE);
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All event) {
        // Set the device list.
        availableDeviceList.clear();
        // The whole list is replaced rather than merged, then every row is rebuilt from it.
        availableDeviceList.addAll(event.theDevices);

        populateDevices();
    }

    @Subscribe
    public void onAddAlarm(AlarmEvent.Add event) {
        // On success the host is told at once. On failure isSaving is reset and the menu is
        // invalidated so that onPrepareOptionsMenu enables save again. The activity check covers a
        // fragment that is no longer attached.
        if (event.response.isSuccessfull()) {
            Toast.makeText(getActivity(), getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            callbacks.onSaveComplete();
        } else {
            isSaving = false;
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();

            Toast.makeText(getActivity(), event.response.message, Toast.LENGTH_LONG).show();
            callbacks.onSaveFailed();
        }
    }

    @Subscribe
    public void onEditAlarm(AlarmEvent.Edit event) {
        // Editing follows the same pattern as adding, but shows no toast in either case.
        if (event.response.isSuccessfull()) {
            callbacks.onSaveComplete();
        } else {
            isSaving = false;
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();

            callbacks.onSaveFailed();
        }
    }

    @Subscribe
    public void onDelete(AlarmEvent.Delete event) {
        if (event.response.isSuccessfull()) {
            callbacks.onDeleteComplete();
        } else {
            callbacks.onDeleteFailed();
        }
    }

    @OnClick({R.id.alarm_rbutton_mon,
              R.id.alarm_rbutton_tue,
              R.id.alarm_rbutton_wed,
              R.id.alarm_rbutton_thu,
              R.id.alarm_rbutton_fri,
              R.id.alarm_rbutton_sat,
              R.id.alarm_rbutton_sun
             })

    public void setDay(ToggleButton daytb) {
        // ToggleButton flips its checked state before the click handler runs, so this styles the
        // new state. It uses the same drawables and colours as populateAlarm.
        if(!daytb.isChecked()) {
            daytb.setBackgroundResource(R.drawable.circle_white_stroke);
            daytb.setTextColor(getResources().getColor(R.color.darkgray, null));
        } else {
            daytb.setBackgroundResource(R.drawable.circle_active);
            daytb.setTextColor(getResources().getColor(R.color.white, null));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_save);
        // Runs each time the menu is invalidated. It keeps save disabled while isSaving is true.
        item.setEnabled(!isSaving);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item is consumed even in demo mode, where only the popup is shown.
        if (item.getItemId() == R.id.action_save) {
            if (! DemoManager.INSTANCE.isDemoModeRunning()) {
                handleSave(item);
            } else {
                DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleSave(MenuItem item) {
        // Disable Save button.
        item.setEnabled(false);

        // Save works on the loaded device list. Only the devices among them whose switches are
        // checked end up in the alarm.
        List<Device> devices = this.availableDeviceList;

        // When the form is valid, the item stays disabled. From then on, isSaving controls it
        // through onPrepareOptionsMenu.
        if (valid(devices)) {
            saveOrUpdate(devices);
        } else {
            // Re-enable Save button.
            item.setEnabled(true);
        }
    }

    private void populateDevices() {
        // Keep the state of switches already shown so a reload does not discard the user's choices.
        Map<Integer, Boolean> previousChecks = shownSwitchStates(deviceContainer, availableDeviceList);
        deviceContainer.removeAllViews();

        // Guest devices get no row, so findViewWithTag finds no switch for them. valid,
        // hasAssignedDevice and copyFormValues then skip them.
        for (final Device d : availableDeviceList) {
            if (!d.isGuest()) {
                final View view = getActivity().getLayoutInflater().inflate(R.layout.safe_zone_device, deviceContainer, false);

                final RoundedImageView photo = (RoundedImageView) view.findViewById(R.id.device_photo);
                // The photo loads asynchronously, and each callback writes into this row's own
                // view. A null bitmap on success falls back to the default photo. On failure the
                // bitmap from imageManager is tried first, then the default photo.
                this.imageStore.getDeviceImage(d, new ImageStore.ImageCallback() {
                    @Override
                    public void success(Bitmap bitmap) {
                        if (bitmap == null) {
                            bitmap = imageManager.getDefaultPhoto(d);
                        }
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(photo.getResources(), bitmap);
                        drawable.setCircular(true);
                        photo.setImageDrawable(drawable);
                    }

                    @Override
                    public void failure() {
                        Bitmap bitmap = imageManager.getImage(d);
                        if (bitmap == null) {
                            bitmap = imageManager.getDefaultPhoto(d);
                        }
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(photo.getResources(), bitmap);
                        drawable.setCircular(true);
                        photo.setImageDrawable(drawable);
                    }
                });


                TextView firstName = (TextView) view.findViewById(R.id.device_first_name);

                firstName.setText(d.getFirstName());

                Switch active = (Switch) view.findViewById(R.id.device_active);
                // The device id in the tag is how the save path finds this switch again;
                // findViewWithTag matches tags with equals.
                active.setTag(d.getId());

                // Rows already shown keep their state. Otherwise new alarms start with every listed
                // device selected; existing ones show only their saved devices.
                if (previousChecks.containsKey(d.getId())) {
                    active.setChecked(previousChecks.get(d.getId()));
                } else if (theAlarm.isNew()) {
                    active.setChecked(true);
                } else {
                    active.setChecked(hasDevice(d.getId()));
                }

                deviceContainer.addView(view);
            }
        }
    }

    /**
     * Checks the device ids stored in the alarm, which are the saved state until copyFormValues
     * replaces them.
     */
    private boolean hasDevice(int deviceId) {
        for (int i : theAlarm.getDevices()) {
            if (i == deviceId) {
                return true;
            }
        }

        return false;
    }

    private void saveOrUpdate(List<Device> devices) {
        isSaving = true;

        // Copy values from the form to the alarm object.
        copyFormValues(devices);

        // Whether the alarm is added or edited depends on a null id, not on isNew.
        if (theAlarm.getId() == null) {
            this.alarmService.addAlarm(theAlarm);
        } else {
            this.alarmService.editAlarm(theAlarm);
        }
    }

    /**
     * The checks run in order: at least one device, at least one day, a name for "Other", then the
     * alarm limit of each device. The first failure shows its message and returns false.
     */
    private boolean valid(List<Device> devices) {
        boolean ok = true;

        if (!hasAssignedDevice(devices)) {
            Toast.makeText(getActivity(), R.string.select_at_least_one_device, Toast.LENGTH_LONG).show();
            return false;
        }

        // Check if days selected
        if (!isDaysValid()) {
            Toast.makeText(getActivity(), R.string.validation_message_days, Toast.LENGTH_LONG).show();
            return false;
        }

        // Check type "other"
        String[] alarmTypes = getResources().getStringArray(R.array.alarm_type_array);
        // Only an empty name with "Other" selected is checked. The FormEditText's own validators
        // decide, and they show their own error.
        if (spinnerAlarmType.getSelectedItemPosition() == alarmTypes.length - 1 &&
                StringUtils.isEmpty(textAlarmName.getText().toString())) {
            ok = textAlarmName.testValidity();
        }

        // Check alarms count limits per device
        if (ok) {
            // Every loaded device switched on in the form is checked against its limit.
            for (Device device : devices) {
                Switch active = (Switch) deviceContainer.findViewWithTag(device.getId());
                if (active != null && active.isChecked()) {
                    // A new alarm, or a device newly added to this alarm, would add one to the
                    // device's count, an edited one does not. Example: limit 5 with 5 alarms is
                    // rejected for a new alarm (6 > 5) but accepted when editing.
                    int alarmsLimit = device.getLimit();
                    int alarmsCount = device.getAlarms();
                    // Because theAlarm's devices are not updated until copyFormValues, hasDevice
                    // here tells whether the device was in the saved alarm.
                    if (theAlarm.isNew() || !hasDevice(device.getId())) {
                        alarmsCount++;
                    }
                    if (alarmsCount > alarmsLimit) {
                        final String errorMessage = getString(R.string.alarms_message_max_reached);
                        Timber.e(errorMessage + " Limit=" + alarmsLimit + ", Alarms count=" + alarmsCount);
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        return ok;
    }

    private boolean hasAssignedDevice(List<Device> devices) {
        boolean hasDevice = false;

        for (Device d : devices) {
            // Every loaded device is checked, and a single checked switch is enough.
            Switch par = (Switch) deviceContainer.findViewWithTag(d.getId());
            if (par != null && par.isChecked()) {
                hasDevice = true;
            }
        }

        return hasDevice;
    }

    private boolean isDaysValid() {
        boolean isValid = false;

        // At least one checked week day is needed; the loop stops at the first one.
        for(int i = 0; i < alarmDays.getChildCount(); i++) {
            ToggleButton toggleBTN = (ToggleButton) alarmDays.getChildAt(i);

            if (toggleBTN.isChecked()) {
                isValid = true;
                break;
            }
        }

        return  isValid;
    }

    private void copyFormValues(List<Device> availableDevices) {
        theAlarm.setEnabled(switchEnabledAlarm.isChecked());
        // This is the inverse of populateAlarm: 07:30 gives (7·60 + 30)·60 = 27000 seconds.
        theAlarm.setTime((tpTime.getHour() * 60 + tpTime.getMinute()) * 60);
        theAlarm.setSchoolMode(false);
        updateWeekdays();

        // Checked devices are collected in load order and then reduced to their ids, so the stored
        // ids follow availableDevices.
        List<Device> devices = new LinkedList<Device>();
        for (Device device : availableDevices) {
            Switch active = (Switch) deviceContainer.findViewWithTag(device.getId());
            if (active != null && active.isChecked()) {
                devices.add(device);
            }
        }

        List<Integer> deviceIds = new ArrayList<>();
        for (Device device : devices) {
            deviceIds.add(device.getId());
        }

        theAlarm.setDevices(deviceIds);

        String[] alarmTypes = getResources().getStringArray(R.array.alarm_type_array);
        // The spinner position is stored as the type id. The name is the typed text for the last
        // entry, "Other", and that type's label otherwise.
        int typeId = spinnerAlarmType.getSelectedItemPosition();
        theAlarm.setType(typeId);
        if (typeId == alarmTypes.length - 1) {
            theAlarm.setName(textAlarmName.getText().toString());
        } else {
            String typeName = alarmTypes[typeId];
            theAlarm.setName(typeName);
        }
    }

    /**
     * Stores the checked state of each week day button in the alarm.
     */
    private void updateWeekdays() {
        // The capacity of 7 is only a hint; the list size follows the number of day buttons.
        List<Boolean> weekdays = new ArrayList<>(7);

        for (int i = 0; i < alarmDays.getChildCount(); i++) {
            ToggleButton toggleBTN = (ToggleButton) alarmDays.getChildAt(i);

            weekdays.add(toggleBTN.isChecked());
        }

        theAlarm.setWeekDays(weekdays);
    }

    /**
     * The host activity must implement this interface. Cancel comes from the toolbar, and save and
     * delete results come from the bus events.
     */
    public interface Callbacks {
        void onCancel();
        void onSaveComplete();
        void onSaveFailed();
        void onDeleteComplete();
        void onDeleteFailed();
    }
}
