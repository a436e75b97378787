/*
 * Shows the last step of task creation: a read-only summary of the task passed in the "task"
 * argument, plus one on/off switch per family device. onResume registers for bus events, asks
 * DeviceService for devices and fills the summary at once. When the DeviceEvent.All reply arrives,
 * onGetDevices assigns every device to the task and builds the switch rows. The host calls isValid
 * to replace the task's device ids with the checked switches, and it refuses with a toast when
 * none are checked. Every path reads theTask, so the "task" argument is expected before onResume.
 */
package com.ralsato.ui.tasksandrewards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.RoundedImageView;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.model.Device;
import com.ralsato.model.Reward;
import com.ralsato.model.Todo;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class CreateTaskStep4Fragment extends BaseFragment {

    /**
     * Holds the device rows built by populateDevices; each row's switch is tagged with its device
     * id, and isValid and hasAssignedDevice find switches by that tag.
     */
    @BindView(R.id.device_container)
    LinearLayout deviceContainer;
    @BindView(R.id.ImageViewTaskIcon)
    ImageView mImageViewTaskIcon;
    @BindView(R.id.TextView_TaskNameOrDescription)
    TextView TextView_TaskNameOrDescription;
    @BindView(R.id.TextView_TaskMode)
    TextView TextView_TaskMode;
    @BindView(R.id.TextView_TaskTime)
    TextView TextView_TaskTime;
    @BindView(R.id.TextView_TaskOccurrences)
    TextView TextView_TaskOccurrences;
    @BindView(R.id.TextView_TaskReward)
    TextView TextView_TaskReward;
    @BindView(R.id.TextView_TaskMessage)
    TextView TextView_TaskMessage;

    @Inject
    DeviceService deviceService;

    @Inject
    ImageManager imageManager;

    @Inject
    ImageStore imageStore;

    /**
     * Last list received in onGetDevices; stays null until the first DeviceEvent.All arrives, and
     * then isValid collects no ids.
     */
    private List<Device> devices;

    public CreateTaskStep4Fragment() {
    }

    /**
     * Read from the "task" argument in onCreate; Populate does nothing while it is null, and
     * onGetDevices and isValid overwrite its device ids.
     */
    private Todo theTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            theTask = (Todo) getArguments().getSerializable("task");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.activity_create_task_step_4, container, false);
        // Binding right after inflating sets the @BindView fields before onResume's Populate
        // writes to them.
        ButterKnife.bind(this, theView);
        return theView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the request lets the DeviceEvent.All reply reach onGetDevices.
        registerForEvents();
        deviceService.getDevices();
        // The summary does not depend on the device list, so it is filled now rather than when
        // devices arrive.
        Populate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After unregistering, device events that arrive while paused no longer rebuild the rows.
        unregisterForEvents();
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All theEvent) {
        // Copies the event's collection so later changes to that collection do not affect the list
        // that hasDevice and isValid read.
        devices = new ArrayList<>(theEvent.theDevices);
        List<Integer> ids = new LinkedList<Integer>();
        for (Device d : devices) {
            ids.add(d.getId());
        }
        // Includes guest devices too, so the task starts assigned to every device until isValid
        // replaces the ids with the checked, non-guest ones.
        theTask.setDeviceids(ids);
        populateDevices(devices);
    }

    private void Populate() {

        // getActivity is needed for the drawable lookup, and getString needs the fragment
        // attached.
        if (theTask != null && getActivity() != null) {
            // Rocket maps to icon 2 and Check to icon 3; any other icon value keeps icon 1.
            int taskIcoldId = R.drawable.ic_task_icon_1;
            if (theTask.getIcon() == AddTaskAndRewardActivity.TaskIcon.Rocket.getValue()
                    )
                taskIcoldId = R.drawable.ic_task_icon_2;
            else if (theTask.getIcon() == AddTaskAndRewardActivity.TaskIcon.Check.getValue()
                    )
                taskIcoldId = R.drawable.ic_task_icon_3;
            mImageViewTaskIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), taskIcoldId));

            TextView_TaskNameOrDescription.setText(theTask.getTitle());


            // A non-empty days-of-week list means a repeating task; a null or empty list means a
            // one-time task shown with its date and time.
            boolean showRepeat = theTask.getDaysOfWeekArray() != null && theTask.getDaysOfWeekArray().size() > 0;
            if (!showRepeat) {

                TextView_TaskMode.setText(R.string.tasks_and_rewards_one_time_task);
                // Joins action date and start time into one "yyyy-MM-dd HH:mm" string; a start
                // time of 14:05 is shown below as 2:05 PM.
                DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm")
                        .parseDateTime(String.format("%s %s", theTask.getActionDate(), theTask.getStartTime()));
                Date date = new Date(dateTime.getMillis());
                // Locale.US keeps the AM/PM marker in English whatever the device locale is.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.US);
                TextView_TaskTime.setText(simpleDateformat.format(date));
                TextView_TaskOccurrences.setVisibility(View.GONE);


            } else {
                TextView_TaskMode.setText(R.string.tasks_and_rewards_repeat_time_task);

                String days = "";
                if (theTask.getDaysOfWeekArray() != null) {
                    // Values 1 to 7 map Monday to Sunday, so days [1, 3, 5] become the short
                    // Monday, Wednesday and Friday names joined by commas.
                    for (int day : theTask.getDaysOfWeekArray()) {
                        int dayId = -1;
                        switch (day) {
                            case 1:
                                dayId = R.string.moday_short;
                                break;

                            case 2:
                                dayId = R.string.tuesday_short;
                                break;

                            case 3:
                                dayId = R.string.wednesday_short;
                                break;

                            case 4:
                                dayId = R.string.thursday_short;
                                break;

                            case 5:
                                dayId = R.string.friday_short;
                                break;

                            case 6:
                                dayId = R.string.saturday_short;
                                break;

                            case 7:
                                dayId = R.string.sunday_short;
                                break;

                        }
                        // A comma goes only between names, never before the first.
                        if (!TextUtils.isEmpty(days))
                            days = days.concat(",");

                        days = days.concat(getString(dayId));
                    }
                }

                TextView_TaskTime.setText(days);

                int occur = theTask.getGoalCount();
                int days_count = theTask.getDaysOfWeekArray().size();
                // Integer division: goal 6 over 3 days gives 2 weeks and the "some weeks" text;
                // goal 3 or goal 2 over 3 days gives 1 or 0, and both show the one-week text.
                int wcount = occur / days_count;
                String occurrencesText = "";
                if (wcount > 1) {
                    occurrencesText = String.format(
                             getString(R.string.tasks_and_rewards_review_for_some_weeks), wcount);
                } else {
                    occurrencesText = getString(R.string.tasks_and_rewards_review_for_one_week);
                }

                TextView_TaskOccurrences.setText(occurrencesText);

                TextView_TaskOccurrences.setVisibility(View.VISIBLE);
            }


            //Reward
            if (theTask.getReward() != null) {
                Reward reward = theTask.getReward();
                // Type 0 counts as no reward, the same as a null reward, and hides both reward
                // views.
                if (reward.getType() != 0) {
                    ShowReward(true);

                    // Money is the label for any type not matched by the branches below.
                    int rewardId = R.string.tasks_and_rewards_reward_money;
                    if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Ice.getValue()) {
                        rewardId = R.string.tasks_and_rewards_reward_ice;

                    } else if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Ticket.getValue()) {
                        rewardId = R.string.tasks_and_rewards_reward_ticket;

                    } else if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Gift.getValue()) {
                        rewardId = R.string.tasks_and_rewards_reward_gift;

                    } else if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Computer.getValue()) {
                        rewardId = R.string.tasks_and_rewards_reward_computer;

                    } else if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Game.getValue()) {
                        rewardId = R.string.tasks_and_rewards_reward_game;

                    }

                    // The reward label resource is a format string that receives the chosen reward
                    // name.
                    TextView_TaskReward.setText(String.format(
                            getString(R.string.tasks_and_rewards_reward_label), getString(rewardId)));

                    TextView_TaskMessage.setText(reward.getMessage());


                } else
                    ShowReward(false);

            } else
                ShowReward(false);

        }
    }

    /**
     * Shows or hides the reward label and reward message together.
     */
    private void ShowReward(boolean show) {
        TextView_TaskReward.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView_TaskMessage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call replaces the rows in deviceContainer. Guest devices get no row and no switch, so they
     * can never be selected.
     */
    private void populateDevices(Collection<Device> devices) {
        // Keep the state of switches already shown so a reload does not discard the user's choices.
        Map<Integer, Boolean> previousChecks = shownSwitchStates(deviceContainer, devices);
        // Switch states were read before this, because removing the views drops their checked
        // state.
        deviceContainer.removeAllViews();
        for (final Device device : devices) {
            if (device.isGuest()) {
                continue;
            }

            // Inflated with attachToRoot false; the row is added to the container only after it is
            // filled in.
            View addContactView = getActivity().getLayoutInflater().inflate(R.layout.safe_zone_device, deviceContainer, false);
            final RoundedImageView photo = addContactView.findViewById(R.id.device_photo);
            // The photo may load after this loop ends; each callback writes into the photo view of
            // its own row, captured in the final local.
            imageStore.getDeviceImage(device, new ImageStore.ImageCallback() {
                @Override
                public void success(Bitmap thePhoto) {
                    if (thePhoto == null) {
                        // A successful load with no bitmap falls back to the device's default
                        // photo.
                        thePhoto = imageManager.getDefaultPhoto(device);
                    }

                    // Wraps the bitmap as a circular drawable; the failure branch builds the same
                    // drawable.
                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(photo.getResources(), thePhoto);
                    roundDrawable.setCircular(true);
                    photo.setImageDrawable(roundDrawable);
                }

                @Override
                public void failure() {
                    // On failure, tries imageManager's bitmap for the device first, then the
                    // default photo.
                    Bitmap thePhoto = imageManager.getImage(device);
                    if (thePhoto == null) {
                        thePhoto = imageManager.getDefaultPhoto(device);
                    }

                    RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(photo.getResources(), thePhoto);
                    roundDrawable.setCircular(true);
                    photo.setImageDrawable(roundDrawable);
                }
            });


            TextView name = (TextView) addContactView.findViewById(R.id.device_first_name);
            name.setText(device.getFirstName());

            Switch active = (Switch) addContactView.findViewById(R.id.device_active);
            // The tag is the boxed Integer id; findViewWithTag compares tags with equals, so a
            // boxed int of the same value finds this switch later.
            active.setTag(device.getId());
            // Here the list passed in is the devices field itself, so hasDevice returns true and a
            // new switch starts checked; a state from previousChecks then overrides it.
            active.setChecked(hasDevice(device.getId()));
            if (previousChecks.containsKey(device.getId())) {
                active.setChecked(previousChecks.get(device.getId()));
            }


            deviceContainer.addView(addContactView);
        }

    }

    /**
     * Linear scan of the devices field, comparing the Integer id by value.
     */
    private boolean hasDevice(int deviceId) {
        for (Device device : devices) {
            if (device.getId().intValue() == deviceId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if a device of the task has its switch checked.
     */
    private boolean hasAssignedDevice() {
        // Each int id is boxed again for findViewWithTag; an id with no row, such as a guest
        // device, is skipped.
        for (int deviceId : theTask.getDeviceids()) {
            Switch deviceSwitch = (Switch) deviceContainer.findViewWithTag(deviceId);
            if (deviceSwitch != null) {
                if (deviceSwitch.isChecked()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Rebuilds the task's device ids from the checked switches, in devices order. If devices is
     * still null, the list stays empty and the check fails.
     */
    public boolean isValid() {
        List<Integer> ids = new LinkedList<Integer>();

        if (devices != null)
            for (Device d : devices) {
                Switch deviceSwitch = (Switch) deviceContainer.findViewWithTag(d.getId());
                if (deviceSwitch != null) {
                    if (deviceSwitch.isChecked()) {
                        ids.add(d.getId());
                    }
                }
            }

        // The task's ids are overwritten even when validation then fails.
        theTask.setDeviceids(ids);


        // Fails on an empty id list, then rechecks the switches through hasAssignedDevice; on
        // failure the user gets a long toast and the task keeps the empty id list.
        if (CollectionUtils.isEmpty(theTask.getDeviceids()) || !hasAssignedDevice()) {
            Toast.makeText(getActivity(), R.string.select_at_least_one_device, Toast.LENGTH_LONG).show();
            return false;
        }


        return true;

    }
}
