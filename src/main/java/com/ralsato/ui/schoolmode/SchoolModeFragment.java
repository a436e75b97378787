/*
 * Screen for creating or editing a school-mode alarm, with start and end time pickers, weekday
 * toggles, a type spinner that sets the name, an enabled switch and one switch per non-guest
 * device. The alarm arrives through the newInstance arguments and is shown by newSchoolMode or
 * populateSchoolMode. copyFormValues writes the form back into it once the save item passes valid.
 * Device rows are rebuilt whenever a DeviceEvent.All arrives after onResume requests devices, and
 * each row's switch carries its device ID as a tag so validation and copying can find it. Add,
 * edit and delete results come back as events and are passed to the host activity through
 * Callbacks, while isSaving keeps the save item disabled during a request.
 */
package com.ralsato.ui.schoolmode;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import org.joda.time.LocalTime;

import timber.log.Timber;

public class SchoolModeFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the EditAlarm that onCreate reads back.
     */
    private static final String ARG_SCHOOL_MODE = "school_mode";
    @Inject
    DeviceService deviceService;
    @Inject
    ImageStore imageStore;
    @Inject
    ImageManager imageManager;
    @Inject
    AlarmService alarmService;
    @BindView(R.id.school_mode_start_timepicker)
    TimePicker tpStartTime;
    @BindView(R.id.school_mode_end_timepicker)
    TimePicker tpEndTime;
    @BindView(R.id.school_mode_name)
    FormEditText textSchoolModeName;
    @BindView(R.id.school_mode_days)
    LinearLayout schoolModeDays;
    @BindView(R.id.device_container)
    LinearLayout deviceContainer;
    @BindView(R.id.school_mode_enabled)
    Switch switchEnabledSchoolMode;
    @BindView(R.id.school_mode_delete)
    Button btnDelete;
    @BindView(R.id.school_mode_type)
    Spinner spinnerSchoolModeType;
    /**
     * Devices from the latest DeviceEvent.All. It stays empty until that event arrives, and both
     * the delete dialog's names and the device rows depend on it.
     */
    private List<Device> availableDeviceList = new ArrayList<>();
    private Callbacks callbacks;
    /**
     * The alarm being edited, read from the arguments; saving copies the form values into it and
     * sends it to AlarmService.
     */
    private EditAlarm theAlarm;
    /**
     * True from saveOrUpdate until a failed add or edit event; while it is set,
     * onPrepareOptionsMenu disables the save item.
     */
    private boolean isSaving;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Stores the alarm as a Serializable argument so it is restored with the fragment;
     * onCreateView dereferences it, so it must be supplied here.
     */
    public static Fragment newInstance(EditAlarm alarm) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCHOOL_MODE, alarm);
        Fragment f = new SchoolModeFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement Callbacks, because every result handler and the
        // toolbar's navigation button report through it.
        if (!(getActivity() instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity should implements Callbacks");
        }

        callbacks = (Callbacks) getActivity();

        if (getArguments() != null) {
            theAlarm = (EditAlarm) getArguments().getSerializable(ARG_SCHOOL_MODE);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_mode, container, false);
        ButterKnife.bind(this, view);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.school_mode_type_array, android.R.layout.simple_spinner_item);
        spinnerSchoolModeType.setAdapter(adapter);


        // A new alarm gets default times and a hidden delete button; an existing one gets its
        // stored times, days, name and enabled state.
        if (theAlarm.isNew()) {
            newSchoolMode();
        } else {
            populateSchoolMode();
        }

        // This cast requires an AppCompatActivity host. The fragment's toolbar becomes the action
        // bar, and its up indicator shows a cancel icon.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Tapping navigation cancels editing without saving anything.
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
        // Cleared so the fragment no longer references the activity after detaching.
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the request lets the resulting DeviceEvent.All reach onGetDevices,
        // and the device list is reloaded on every resume.
        registerForEvents();
        deviceService.getDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @OnClick(R.id.school_mode_delete)
    public void handleDeleteButton() {
        // Names come from availableDeviceList, so this is empty if the devices have not loaded
        // yet; the same joined string fills both format arguments of the message.
        String devicesNames = joinDeviceNames(theAlarm.getDevices());
        String message = String.format(getString(R.string.school_mode_message_delete_school_mode), devicesNames, devicesNames);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.school_mode_message_delete_school_mode_title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // In demo mode no delete is sent; a real delete reports its outcome later
                        // in onDelete.
                        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
                            alarmService.deleteAlarm(theAlarm);
                        } else {
                            DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
                        }
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @OnItemSelected(R.id.school_mode_type)
    public void handleSchoolModeTypeSelected(int position) {

        // The tag holds the last handled position. A repeated selection at that position returns
        // early, so a typed or loaded name is not overwritten.
        Integer previousValue = (Integer) spinnerSchoolModeType.getTag();
        if (previousValue != null && previousValue == position) {
            return;
        }
        spinnerSchoolModeType.setTag(position);

        String[] types = getResources().getStringArray(R.array.school_mode_type_array);
        // A preset type names the school mode; "Other" clears it for the prompt.
        textSchoolModeName.setText(position == types.length - 1 ? "" : types[position]);
        // The last array entry is the free-text choice: the prompt asks for a name and the name
        // field stays visible. For preset types the field is hidden because the type itself is the
        // name.
        if (position == (types.length - 1)) {
            showPrompt();

            textSchoolModeName.setVisibility(View.VISIBLE);
        } else {
            textSchoolModeName.setVisibility(View.GONE);
        }
    }

    /**
     * Output order follows availableDeviceList, not deviceIds, and an ID matching no loaded device
     * is skipped. Example: devices Ann(1) and Ben(2) with ids [2, 1] build "Ann, Ben, ", which is
     * trimmed to "Ann, Ben".
     */
    private String joinDeviceNames(List<Integer> deviceIds) {
        StringBuilder sb = new StringBuilder();

        for (Device d : availableDeviceList) {
            for (Integer deviceId : deviceIds) {
                if (deviceId.compareTo(d.getId()) == 0) {
                    sb.append(d.getFirstName()).append(", ");
                }
            }
        }

        // Drops the trailing ", " separator; with no matches the result stays empty.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 2);
        }

        return sb.toString();
    }

    private void showPrompt() {
        LayoutInflater li = getActivity().getLayoutInflater();
        View promptsView = li.inflate(R.layout.prompts, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setHint(R.string.school_mode_popup_input_hint);

        dialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Blank or whitespace-only input becomes null and falls back to
                                // the last type name, so the OK button never stores an empty name.
                                String result = StringUtils.trimToNull(userInput.getText().toString());
                                if (StringUtils.isEmpty(result)) {
                                    String[] types = getResources().getStringArray(R.array.school_mode_type_array);
                                    result = types[types.length - 1];
                                }
                                theAlarm.setName(result);
                                textSchoolModeName.setText(result);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling leaves the name field as it was before the prompt,
                                // which for the free-text type is empty.
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void populateSchoolMode() {

        // Populate the time
        int hr = (int) theAlarm.getTime() / 60 / 60;
        // Times are seconds after midnight. Example: 29700 gives hr 8, and (29700 - 28800) / 60
        // gives min 15, so 08:15. copyFormValues writes the same unit.
        int min = (int) (theAlarm.getTime() - hr * 60 * 60) / 60;

        // Populate the end time
        int endHr = (int) theAlarm.getEndTime() / 60 / 60;
        int endMin = (int) (theAlarm.getEndTime() - endHr * 60 * 60) / 60;

        tpStartTime.setHour(hr);
        tpStartTime.setMinute(min);
        tpEndTime.setHour(endHr);
        tpEndTime.setMinute(endMin);
        switchEnabledSchoolMode.setChecked(theAlarm.isEnabled());

        // Day i maps to the i-th child of schoolModeDays, the same order updateWeekdays uses when
        // saving. Each child must be a ToggleButton and is styled the same way setDay styles it.
        for (int i = 0; i < theAlarm.getWeekDays().size(); i++) {
            boolean isChecked = theAlarm.getWeekDays().get(i);
            ToggleButton button = (ToggleButton) schoolModeDays.getChildAt(i);
            button.setChecked(isChecked);
            if (isChecked) {
                button.setBackgroundResource(R.drawable.circle_active);
                button.setTextColor(getResources().getColor(R.color.white, null));
            } else {
                button.setBackgroundResource(R.drawable.circle_white_stroke);
                button.setTextColor(getResources().getColor(R.color.darkgray, null));
            }
        }

        textSchoolModeName.setText(theAlarm.getName());
        // The spinner's first selection must keep the name just loaded.
        spinnerSchoolModeType.setTag(spinnerSchoolModeType.getSelectedItemPosition());
    }

    private void newSchoolMode() {
        // A new alarm has nothing to delete. It is marked as school mode before any save, and the
        // pickers default to 08:00 and 16:00.
        btnDelete.setVisibility(View.GONE);
        theAlarm.setSchoolMode(true);
        tpStartTime.setHour(8);    // school hours
        tpStartTime.setMinute(0);
        tpEndTime.setHour(16);
        tpEndTime.setMinute(0);
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All event) {
        // Replaces the list rather than appending, so repeated events do not duplicate devices,
        // then rebuilds the rows.
        availableDeviceList.clear();
        availableDeviceList.addAll(event.theDevices);
        populateDevices();
    }

    @Subscribe
    public void onAddAlarm(AlarmEvent.Add event) {
        // On success isSaving stays true, so the save item stays disabled while the activity
        // handles completion.
        if (event.response.isSuccessfull()) {
            Toast.makeText(getActivity(), getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            callbacks.onSaveComplete();
        } else {
            // Resetting isSaving and invalidating the menu makes onPrepareOptionsMenu re-enable
            // save so the user can retry.
            isSaving = false;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }

            Toast.makeText(getActivity(), event.response.message, Toast.LENGTH_LONG).show();
            callbacks.onSaveFailed();
        }
    }

    @Subscribe
    public void onEditAlarm(AlarmEvent.Edit event) {
        // Unlike an add, an edit shows no toast; a failed edit resets the save item the same way.
        if (event.response.isSuccessfull()) {
            callbacks.onSaveComplete();
        } else {
            isSaving = false;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            callbacks.onSaveFailed();
        }
    }

    @Subscribe
    public void onDelete(AlarmEvent.Delete event) {
        // Delete results go straight to the activity; no local state changes here.
        if (event.response.isSuccessfull()) {
            callbacks.onDeleteComplete();
        } else {
            callbacks.onDeleteFailed();
        }
    }

    @OnClick({
            R.id.school_mode_monday,
            R.id.school_mode_tuesday,
            R.id.school_mode_wednesday,
            R.id.school_mode_thursday,
            R.id.school_mode_friday,
            R.id.school_mode_saturday,
            R.id.school_mode_sunday
    })
    public void setDay(ToggleButton button) {
        // The button's checked state has already flipped when the click arrives, so the style
        // follows the new state, using the same resources as populateSchoolMode.
        if (!button.isChecked()) {
            button.setBackgroundResource(R.drawable.circle_white_stroke);
            button.setTextColor(getResources().getColor(R.color.darkgray, null));
        } else {
            button.setBackgroundResource(R.drawable.circle_active);
            button.setTextColor(getResources().getColor(R.color.white, null));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs again after invalidateOptionsMenu, and keeps save disabled while a request is in
        // flight.
        menu.findItem(R.id.action_save).setEnabled(!isSaving);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        if (id == R.id.action_save) {
            // Demo mode blocks saving, but the item is still reported as handled.
            if (!DemoManager.INSTANCE.isDemoModeRunning()) {
                handleSave(item);
            } else {
                DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void handleSave(MenuItem item) {
        // Disabled at once so a second tap cannot start another save. It is re-enabled here only
        // when validation fails; otherwise it stays disabled until a failure event invalidates the
        // menu.
        item.setEnabled(false);

        // This is the full loaded list, guests included; valid and copyFormValues filter it by the
        // row switches.
        List<Device> devices = availableDeviceList;
        if (valid(devices)) {
            saveOrUpdate(devices);
        } else {
            item.setEnabled(true);
        }
    }

    private void populateDevices() {

        // Keep the state of switches already shown so a reload does not discard the user's choices.
        Map<Integer, Boolean> previousChecks = shownSwitchStates(deviceContainer, availableDeviceList);
        // The switch states were captured above first, because clearing the container removes the
        // views they are read from.
        deviceContainer.removeAllViews();

        for (final Device d : availableDeviceList) {

            // Guests get no row, so they have no tagged switch and are not counted as selected or
            // saved.
            if (d.isGuest()) {
                continue;
            }

            View safeZoneDevice = getActivity().getLayoutInflater().inflate(R.layout.safe_zone_device, deviceContainer, false);
            final RoundedImageView photo = (RoundedImageView) safeZoneDevice.findViewById(R.id.device_photo);

            // The image arrives through a callback, which is why photo is final. A null bitmap on
            // success falls back to the default photo; on failure the ImageManager image is tried
            // first.
            imageStore.getDeviceImage(d, new ImageStore.ImageCallback() {
                @Override
                public void success(Bitmap image) {
                    if (image == null) {
                        image = imageManager.getDefaultPhoto(d);
                    }

                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(photo.getResources(), image);
                    dr.setCircular(true);
                    photo.setImageDrawable(dr);
                }

                @Override
                public void failure() {
                    Bitmap image = imageManager.getImage(d);
                    if (image == null) {
                        image = imageManager.getDefaultPhoto(d);
                    }

                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(photo.getResources(), image);
                    dr.setCircular(true);
                    photo.setImageDrawable(dr);
                }

            });

            TextView deviceName = (TextView) safeZoneDevice.findViewById(R.id.device_first_name);
            deviceName.setText(d.getFirstName());

            Switch deviceActive = (Switch) safeZoneDevice.findViewById(R.id.device_active);
            // Set the tag for this. It should be the device ID.
            deviceActive.setTag(d.getId());

            // Precedence: a state already shown is kept, then every switch is on for a new alarm,
            // then a switch is on only if the device is in the alarm's saved IDs.
            if (previousChecks.containsKey(d.getId())) {
                // A row already shown keeps its state.
                deviceActive.setChecked(previousChecks.get(d.getId()));
            } else if (theAlarm.isNew()) {
                deviceActive.setChecked(true);
            } else {
                deviceActive.setChecked(hasDevice(d.getId()));
            }

            deviceContainer.addView(safeZoneDevice);
        }
    }

    /**
     * Linear scan of the alarm's saved device IDs. The form is not copied until saving, so this
     * reflects the stored alarm, not the switches.
     */
    private boolean hasDevice(final int deviceId) {
        List<Integer> devices = theAlarm.getDevices();

        for (int i : devices) {
            if (i == deviceId) {
                return true;
            }
        }

        return false;
    }

    private void saveOrUpdate(List<Device> devices) {
        // Set before sending so a menu refresh during the request keeps save disabled. The form is
        // copied first so the request carries the new values. A null ID means the alarm was never
        // stored, so it is added; otherwise it is edited.
        isSaving = true;
        copyFormValues(devices);
        if (theAlarm.getId() == null) {
            alarmService.addAlarm(theAlarm);
        } else {
            alarmService.editAlarm(theAlarm);
        }
    }

    private boolean valid(List<Device> devices) {

        //Start time must be before end time
        String fromHour = String.format("%02d", tpStartTime.getHour());
        // Each value is padded to two digits to build "HH:mm" text for LocalTime; for example, 8
        // and 5 give "08:05".
        String fromMin = String.format("%02d", tpStartTime.getMinute());
        String toHour = String.format("%02d", tpEndTime.getHour());
        String toMin = String.format("%02d", tpEndTime.getMinute());

        LocalTime fromTime = new LocalTime(fromHour + ":" + fromMin);
        LocalTime toTime = new LocalTime(toHour + ":" + toMin);

        // Only an end strictly after the start passes. Equal times such as 08:00 to 08:00, or an
        // end before the start, are rejected.
        if (toTime.compareTo(fromTime) != 1) {
            Toast.makeText(getActivity(), R.string.school_mode_time_invalid, Toast.LENGTH_LONG).show();
            return false;
        }

        // 1 Device must be selected
        if (!hasAssignedDevice(devices)) {
            Toast.makeText(getActivity(), R.string.select_at_least_one_device, Toast.LENGTH_LONG).show();
            return false;
        }

        // 2. Users must select at least 1 day
        if (!isDaysValid()) {
            Toast.makeText(getActivity(), R.string.validation_message_days, Toast.LENGTH_LONG).show();
            return false;
        }


        // An empty name runs the field's own validators, while a non-empty name counts as valid
        // here. If testValidity fails, the length check still runs, the limit loop is skipped and
        // false is returned.
        boolean isValid = true;
        String schoolModeName = textSchoolModeName.getText().toString();
        if (StringUtils.isEmpty(schoolModeName)) {
            isValid = textSchoolModeName.testValidity();
        }

        // Names longer than 25 characters are rejected whatever the earlier result was.
        if (textSchoolModeName.getText().length() > 25) {
            Toast.makeText(getActivity(), R.string.school_mode_message_exceeds_character_limit, Toast.LENGTH_LONG).show();
            return false;
        }

        // Per-device limits are checked for every loaded device whose switch is on.
        if (isValid) {
            for (Device d : devices) {
                Switch s = (Switch) deviceContainer.findViewWithTag(d.getId());
                if (s != null && s.isChecked()) {

                    int limit = d.getLimit();
                    int count = d.getSchoolMode();
                    if (theAlarm.isNew() || !hasDevice(d.getId())) {
                        // A new alarm, or a device newly added to this alarm, would add one more
                        // school mode. Example: limit 3 and count 3 gives 4 > 3, which is
                        // rejected, while editing the same alarm stays at 3 and passes.
                        count++;
                    }

                    if (count > limit) {
                        String message = getString(R.string.school_modes_message_max_reached, d.getFirstName());
                        // The first device over its limit stops validation; the limit and count
                        // are logged with the message.
                        Timber.e(message + " Limit=" + limit + ", School mode count=" + count);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        return isValid;
    }


    /**
     * Returns true as soon as one row's switch is on. Devices without a row, such as guests, give
     * null and are skipped.
     */
    private boolean hasAssignedDevice(List<Device> devices) {
        for (Device d : devices) {
            Switch s = (Switch) deviceContainer.findViewWithTag(d.getId());
            if (s != null && s.isChecked()) {
                return true;
            }
        }

        return false;
    }

    /**
     * One checked weekday toggle is enough; with no children the result is false.
     */
    private boolean isDaysValid() {
        for (int i = 0; i < schoolModeDays.getChildCount(); i++) {
            boolean isChecked = (((ToggleButton) schoolModeDays.getChildAt(i)).isChecked());
            if (isChecked) {
                return true;
            }
        }

        return false;
    }


    private void copyFormValues(List<Device> devices) {

        theAlarm.setSchoolMode(true);
        theAlarm.setEnabled(switchEnabledSchoolMode.isChecked());
        // Times are stored as seconds after midnight: 08:15 becomes (8 * 60 + 15) * 60 = 29700,
        // the value populateSchoolMode splits back.
        theAlarm.setTime((tpStartTime.getHour() * 60 + tpStartTime.getMinute()) * 60);
        theAlarm.setEndTime((tpEndTime.getHour() * 60 + tpEndTime.getMinute()) * 60);

        updateWeekdays();

        // Only show the active devices in this alarm.
        List<Device> newDeviceList = new LinkedList<>();
        // Keeps devices whose switch is on, in availableDeviceList order. The alarm's device IDs
        // are then replaced, so any device switched off is removed.
        for (Device d : devices) {
            Switch s = (Switch) deviceContainer.findViewWithTag(d.getId());
            if (s != null && s.isChecked()) {
                newDeviceList.add(d);
            }
        }

        ArrayList<Integer> deviceIds = new ArrayList<>();
        for (Device d : newDeviceList) {
            deviceIds.add(d.getId());
        }

        theAlarm.setDevices(deviceIds);

        theAlarm.setType(4);

        // The name field supplies both the name and the message, so a name entered through the
        // prompt reaches the alarm through this field.
        theAlarm.setName(textSchoolModeName.getText().toString());
        theAlarm.setMessage(textSchoolModeName.getText().toString());
    }

    private void updateWeekdays() {
        // Adds one entry per child of schoolModeDays in layout order, matching how
        // populateSchoolMode reads them back; the 7 is only an initial capacity.
        List<Boolean> weekDays = new ArrayList<>(7);

        for (int i = 0; i < schoolModeDays.getChildCount(); i++) {
            weekDays.add(((ToggleButton) schoolModeDays.getChildAt(i)).isChecked());
        }

        theAlarm.setWeekDays(weekDays);
    }

    /**
     * Implemented by the host activity, which onCreate checks; every outcome of this screen is
     * reported through these methods.
     */
    public interface Callbacks {
        void onCancel();

        void onSaveComplete();

        void onSaveFailed();

        void onDeleteComplete();

        void onDeleteFailed();
    }
}
