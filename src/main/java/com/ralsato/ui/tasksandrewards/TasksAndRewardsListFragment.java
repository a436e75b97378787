package com.ralsato.ui.tasksandrewards;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ralsato.R;
import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.model.Device;
import com.ralsato.model.Reward;
import com.ralsato.model.RewardConfirmation;
import com.ralsato.model.Todo;
import com.ralsato.model.TodoDelete;
import com.ralsato.model.TodoDevice;
import com.ralsato.model.TodoValidation;
import com.ralsato.service.DeviceService;
import com.ralsato.service.TodoService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.TodoEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class TasksAndRewardsListFragment extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Inject
    DeviceService deviceService;
    @Inject
    TodoService taskRewardService;
    @Inject
    SettingsApiV2 settingsApiV2;

    @BindView(R.id.tasks_list)
    ListView listViewTasksAndRewards;

    /**
     * Backing list handed to the ArrayAdapter, so adapter.clear and adapter.addAll change this
     * same list.
     */
    private List<Todo> taskList;
    /**
     * Starts empty so that updateList does nothing until the devices have arrived; onGetDevices
     * replaces it with the list from the event.
     */
    private Collection<Device> devices = new ArrayList<>();
    private TaskAndRewardAdapter adapter;
    private Callback callback;

    /**
     * Set in updateList and cleared in onGetTodos and onPause.
     */
    private boolean mbUpdateRunning = false; // Ensure no more than 1 update is ongoing
    /**
     * Set on the first row tap and cleared only in onResume, so after one tap further taps are
     * ignored until the fragment resumes again, for example on returning from the edit screen.
     */
    private boolean mbTaskEdit = false; // Ensure not more than 1 edit at a time is started

    public static TasksAndRewardsListFragment newInstance() {
        return new TasksAndRewardsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.i("TasksAndRewardsListFragment onCreate()");

        // The host activity is cast to Callback below, so an activity that does not implement it
        // fails here, at creation, instead of on the first tap.
        if (!  (getActivity() instanceof Callback)) {
            throw new IllegalArgumentException("Should implement callbacks");
        }

        callback = (Callback) getActivity();

        // Created before the adapter because the adapter's constructor passes taskList to
        // ArrayAdapter.
        taskList = new LinkedList<>();
        adapter = new TaskAndRewardAdapter();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasks_and_rewards_list, container, false);
        ButterKnife.bind(this, view);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar becomes the activity's action bar, and its back arrow forwards to the
        // activity's onBackPressed.
        activity.setSupportActionBar(toolbar);
        if(activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.title_activity_tasks_and_rewards_list);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        listViewTasksAndRewards.setAdapter(adapter);
        // The ListView shows this view by itself while the adapter is empty; the handlers below
        // also set its text and visibility directly.
        listViewTasksAndRewards.setEmptyView(view.findViewById(R.id.empty));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it is no longer attached to.
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes before the device request so that the @Subscribe handlers below can
        // receive its reply.
        registerForEvents();

        // Releases the edit guard so that a row can be tapped again after coming back.
        mbTaskEdit = false;

        ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.pb_loading);
        TextView textEmpty = (TextView) getActivity().findViewById(R.id.empty);

        if (textEmpty != null)
            textEmpty.setVisibility(View.GONE);

        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }

        // The add button stays hidden until onGetTodos knows whether the user is primary.
        ShowAddButton(false);

        // retrieve all user devices
        deviceService.getDevices();
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, no bus events reach this fragment.
        unregisterForEvents();

        // A reply still in flight is lost while paused, so allow the next resume to request again.
        mbUpdateRunning = false;
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All event) {
        devices = event.theDevices;

        // if user is not primary, we don't want to let him add task
        if (!isPrimaryUser(devices)) {
            disableAddingTaskAndReward();
        }
        updateList();
    }

    /**
     * Handles the reply to taskRewardService.getTodos: it hides the progress bar, rebuilds the
     * list and releases the update guard.
     */
    @Subscribe
    public void onGetTodos(TodoEvent.GetTodos event) {
        final ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_loading);
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
        }

        Timber.d("-----------------------------------");
        Timber.i("Loading Tasks And Rewards...");

        // Cleared before the result is checked, so a failed or empty reply leaves an empty list
        // and the empty view shows.
        adapter.clear();

        // Stays empty on failure or when the reply has no data, and the first-task message check
        // below relies on that.
        List<Todo> todoList = new ArrayList<>();
        if (event.response.isSuccessfull()) {
            if(event.todoReply != null && event.todoReply.getData() != null) {
                // load tasks and rewards from reply
                todoList = parseReply(event.todoReply.getData().getDevices());
                adapter.addAll(todoList);
            }
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.toast_error_when_getting_tasks),
                    Toast.LENGTH_LONG).show();
        }

        listViewTasksAndRewards.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The "enter your first task" invitation is only for a primary user with no tasks;
        // non-primary users keep the text set by disableAddingTaskAndReward.
        if (CollectionUtils.isEmpty(todoList) && isPrimaryUser(devices)) {
            showFirstTaskMessage();
        }

        ShowAddButton(isPrimaryUser(devices));

        Timber.i("Loading Tasks And Rewards completed");

        mbUpdateRunning = false;
    }

    // Event received if the devices could not be retrieved
    @Subscribe
    public void onGetDevicesFailure(DeviceEvent.GetFailed event) {
        Timber.e("Error retrieving devices");

        // Without devices, the empty view explains that a device must be added, and the add button
        // stays hidden.
        disableAddingTaskAndReward();
    }

    // Event received if a delete of tasks is performed
    @Subscribe
    public void onDelete(TodoEvent.Delete event) {
        // A successful delete reloads the list from the server instead of removing the row
        // locally.
        if (!event.response.isSuccessfull()) {
            Toast.makeText(getActivity(),
                    getString(R.string.tasks_and_rewards_delete_failed),
                    Toast.LENGTH_LONG).show();
        } else {
            updateList();
        }
    }

    // Event received if a delete of tasks is failed
    @Subscribe
    public void onDeleteFailed(TodoEvent.DeleteFailed event) {
        // The same toast is shown for a delete reply that was not successful.
        Toast.makeText(getActivity(),
                getString(R.string.tasks_and_rewards_delete_failed), Toast.LENGTH_LONG).show();
    }

    // Event received if an approve or disapprove is performed
    @Subscribe
    public void onValidation(TodoEvent.Validation event) {
        // The result is logged; on success the list is reloaded.
        if (event.response.isSuccessfull()) {
            // Reloading lets the row pick up its new status from the server.
            Timber.i("Task onValidation = " + event.response.isSuccessfull());
            updateList();
        } else {
            Timber.e("An error has occurred during task validation : " + event.response.message);
        }
    }

    /**
     * Hands the tapped task to the host activity, at most once until the next onResume.
     */
    @OnItemClick(R.id.tasks_list)
    public void editTask(int index) {

        // potential protection if multiple list items are clicked too fast
        if (!mbTaskEdit) {
            mbTaskEdit = true;

            Todo theTask = adapter.getItem(index);
            callback.edit(theTask);
        }
    }

    /**
     * Opens the add-task flow in the host activity.
     */
    @OnClick(R.id.button_add)
    public void handleAdd(View view) {
        callback.add();
    }

    /**
     * Shows the "you must add a device" text in place of the list and hides the progress bar and
     * the add button.
     */
    private void disableAddingTaskAndReward() {
        // if user is not primary, we don't want to let him add task
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_loading);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        TextView textEmpty = (TextView) getActivity().findViewById(R.id.empty);
        textEmpty.setVisibility(View.VISIBLE);
        textEmpty.setText(getString(R.string.tasks_and_rewards_you_must_add_device));

        ShowAddButton(false);
    }

    /**
     * Puts the invitation text into the empty view and makes it visible.
     */
    private void showFirstTaskMessage() {
        // invite the user to enter a first task
        TextView textEmpty = (TextView) getActivity().findViewById(R.id.empty);
        textEmpty.setVisibility(View.VISIBLE);
        textEmpty.setText(getString(R.string.tasks_and_rewards_enter_first_task));
    }

    /**
     * Looks the button up in the activity's views rather than the fragment's, and toggles it
     * between VISIBLE and GONE.
     */
    private void ShowAddButton(boolean bShow) {
        View view = getActivity().findViewById(R.id.button_add);
        view.setVisibility(bShow?View.VISIBLE:View.GONE);
        Timber.i("ShowAddButton( "+bShow+" )");
    }

    /**
     * Counts the devices that are not guests. For example, 3 devices of which 2 are guests leave
     * 1, so the user is primary; with all devices guests, or with an empty list, the count is 0
     * and the result is false.
     */
    private boolean isPrimaryUser(Collection<Device> theDevices) {
        boolean bPrimary = false;
        int nDevices = 0;

        if (theDevices != null)
            nDevices = theDevices.size();

        // Parse device list to detect if the user is the primary user, if all devices are guests,
        // the user is not the primary one
        for (Device device : theDevices) {
            if (device.isGuest())
                nDevices --; // remove guest devices from list
        }

        if (nDevices > 0) {
            bPrimary = true;
        }
        return bPrimary;
    }

    /**
     * Check number of devices to add tasks for the devices and launch the update task
     */
    private void updateList() {

        if (devices.size() > 0 && !mbUpdateRunning) {
            // Block reentrance
            mbUpdateRunning = true;

            // Reload todo list
            taskRewardService.getTodos(getActivity());
        }
    }

    // validated with true, refused otherwise
    private void sendRewardToChild(Todo theTask, boolean bCompleted) {

        // if a reward exists then send to the child
        if (theTask.getReward() != null) {
            /** Create validation object **/
            TodoValidation validation = new TodoValidation();
            validation.setTodoId(theTask.getId());

            RewardConfirmation reward = new RewardConfirmation();
            reward.setRewardId(theTask.getReward().getId());
            reward.setConfirmation(bCompleted ? 1 : 0);

            validation.setReward(reward);

            // validate the task
            taskRewardService.validationTodo(theTask.getDeviceId(), validation);

            Timber.i("Task validation API called : Completed:"+bCompleted);
        } else {
            Timber.e("Error, getReward is null.");
        }
    }

    private List<Todo> parseReply(List<TodoDevice> devicesWithTasks) {

        List<Todo> allTodos = new ArrayList<>();
        for (TodoDevice devicesWithTask : devicesWithTasks) {
            allTodos.addAll(devicesWithTask.getTodos());
        }
        // sort tasks by date, most recent first
        Collections.sort(allTodos,Collections.reverseOrder(

                new Comparator<Todo>() {
                    @Override
                    public int compare(Todo t1, Todo t2) {
                        try {
                            // A task with an empty action date compares lower than a dated one;
                            // for example, with t1 empty and t2 dated, Boolean.compare(false,
                            // true) gives -1, so after the reverse order undated tasks end up
                            // last. Two undated tasks compare equal.
                            boolean bEmpty1 = TextUtils.isEmpty(t1.getActionDate());
                            boolean bEmpty2 = TextUtils.isEmpty(t2.getActionDate());
                            if (bEmpty1 || bEmpty2) {
                                return Boolean.compare(!bEmpty1, !bEmpty2);
                            }
                            if (!TextUtils.isEmpty(t1.getActionDate())
                                    && !TextUtils.isEmpty(t2.getActionDate())) {
                                // The action date is parsed and formatted back as yyyy-MM-dd. Both
                                // formats use the default time zone and the Z is a quoted literal,
                                // so the calendar day in the string is kept as written. The day is
                                // then joined with the start time, for example "08:30", and Joda
                                // reads "yyyy-MM-dd HH:mm" as milliseconds to compare.
                                SimpleDateFormat sdf_source =
                                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                                SimpleDateFormat sdf_dest = new SimpleDateFormat("yyyy-MM-dd");

                                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

                                // Compare using the date then the time
                                return Long.compare(
                                        dateTimeFormatter.parseDateTime(String.format("%s %s",
                                                sdf_dest.format(sdf_source.parse(t1.getActionDate())),
                                                t1.getStartTime())).getMillis(),
                                        dateTimeFormatter.parseDateTime(String.format("%s %s",
                                                sdf_dest.format(sdf_source.parse(t2.getActionDate())),
                                                t2.getStartTime())).getMillis());
                            }
                        } catch (Exception e) {
                            // Any failure, such as an unparsable date or a start time that does
                            // not match HH:mm, is logged, and the pair is treated as equal.
                            Timber.e("Error in parseReply compare: "+e.getMessage());
                        }

                        return 0; // no change
                    }
                }
        ));

        // Display list in the logs
        for(Todo theTodo : allTodos) {
            // Logs every task with its device id and the name that DeviceService gives for that
            // device.
            Timber.d("\nTask " + theTodo.getTitle() + ", DeviceId= " + theTodo.getDeviceId() + ", Child= " + deviceService.getDeviceName(theTodo.getDeviceId()));
        }
        return allTodos;
    }

    public class TaskAndRewardAdapter extends ArrayAdapter<Todo> {
        TaskAndRewardAdapter() {
            super(getActivity(), R.layout.task_row_item, taskList);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final Todo theTask = getItem(position);
            View view = convertView;

            // A new row is inflated only when there is no recycled view to reuse. Because rows are
            // reused, each field below is set for every task, including the cleared and hidden
            // states.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.task_row_item, null);
            }

            if (view != null) {
                final TextView taskName = (TextView) view.findViewById(R.id.taskName);
                final ImageButton taskDelete = (ImageButton) view.findViewById(R.id.ButtonDelete);
                final TableRow tableRow = (TableRow) view.findViewById(R.id.Table_task);
                final ViewGroup layoutTaskButtons = (ViewGroup) view.findViewById(R.id.Layout_Tasks_Buttons);
                final ImageView taskDeny = (ImageView) view.findViewById(R.id.taskDeny);
                final ImageView taskApproved =(ImageView) view.findViewById(R.id.taskApproved);
                final TextView taskRecurring = (TextView) view.findViewById(R.id.taskRecurring);
                final TextView taskOccurrence = (TextView) view.findViewById(R.id.taskOccurrence);
                final ImageView taskIcon = (ImageView) view.findViewById(R.id.taskIcon);
                final TextView taskReward = (TextView) view.findViewById(R.id.taskReward);
                final TextView taskChildName = (TextView) view.findViewById(R.id.taskChildName);
                final TextView taskDate = (TextView) view.findViewById(R.id.taskDate);
                final TextView taskStatus = (TextView) view.findViewById(R.id.taskStatus);

                final String theStatus = theTask.getStatus();
                final TaskStatus status = TasksAndRewardsListFragment.getTaskStatus(theStatus);
                // A task with a goal count above 1 is treated as recurring: it shows the recurring
                // label and its progress, and it has no date.
                final boolean isRecurring = theTask.getGoalCount() > 1;

                taskRecurring.setVisibility(isRecurring ? View.VISIBLE: View.GONE);
                taskOccurrence.setVisibility(isRecurring ? View.VISIBLE: View.GONE);
                taskDate.setVisibility(isRecurring ? View.GONE: View.VISIBLE);

                // Approve and deny buttons appear only on a task waiting for validation.
                layoutTaskButtons.setVisibility((status == TaskStatus.PENDING_VALIDATION) ? View.VISIBLE : View.GONE);

                if (status == TaskStatus.PENDING_VALIDATION) {
                    tableRow.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_task_round_border_red));
                } else {
                    // The background is reset explicitly because a recycled row may still carry
                    // the red border of a pending task.
                    tableRow.setBackground(null);
                    tableRow.setBackgroundColor(Color.WHITE);
                }

                if (taskIcon != null) {
                    int iconId = R.drawable.ic_task_icon_1;

                    // The icon family comes from the task's icon value: Rocket uses icon 2, Check
                    // uses icon 3, and any other value uses icon 1. Within each family COMPLETED
                    // gets the check variant, OPEN the plain one and PENDING_VALIDATION the
                    // exclamation one.
                    switch(AddTaskAndRewardActivity.TaskIcon.intToEnum(theTask.getIcon())){
                        case Rocket:
                            switch (status) {
                                case COMPLETED:
                                    iconId = R.drawable.ic_task_icon_2_check;
                                    break;
                                case OPEN:
                                    iconId = R.drawable.ic_task_icon_2;
                                    break;

                                default:
                                    iconId = R.drawable.ic_task_icon_2_exclamation;
                            }
                            break;
                        case Check:
                            switch (status) {
                                case COMPLETED:
                                    iconId = R.drawable.ic_task_icon_3_check;
                                    break;
                                case OPEN:
                                    iconId = R.drawable.ic_task_icon_3;
                                    break;

                                default:
                                    iconId = R.drawable.ic_task_icon_3_exclamation;
                            }
                            break;
                        default:
                            switch (status) {
                                case COMPLETED:
                                    iconId = R.drawable.ic_task_icon_1_check;
                                    break;
                                case OPEN:
                                    iconId = R.drawable.ic_task_icon_1;
                                    break;

                                default:
                                    iconId = R.drawable.ic_task_icon_1_exclamation;
                            }
                    }

                    taskIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), iconId));
                }

                if (taskName != null) {
                    taskName.setText(theTask.getTitle());
                }

                if (taskReward != null) {
                    // Defaults to the "none" reward text, which is kept when there is no reward,
                    // when its type is 0 or when its message is empty.
                    String rewardMessage = String.format(getString(R.string.tasks_and_rewards_reward_label),
                                    getString(R.string.tasks_and_rewards_reward_none));

                    // Cleared first so a recycled row never shows another task's progress. For a
                    // recurring task with a reward, iteration 2 and goal count 5 fill the progress
                    // string with 2 and 5.
                    taskOccurrence.setText("");
                    if(theTask.getReward() != null){
                        Reward theReward = theTask.getReward();
                        int iteration = theReward.getIteration();
                        int goalCount = theTask.getGoalCount();

                        if (isRecurring) {
                            taskOccurrence.setText(
                                String.format(getString(R.string.tasks_and_rewards_task_progress),
                                iteration, goalCount));
                        } else {
                            taskOccurrence.setText("");
                        }

                        if (theReward.getType() != 0 && !TextUtils.isEmpty(theReward.getMessage())) {
                            // Any non-zero reward type that matches none of the listed RewardIcon
                            // values falls back to the money text.
                            int nImageReward = R.string.tasks_and_rewards_reward_money;

                            if (theReward.getType() == AddTaskAndRewardActivity.RewardIcon.Ice.getValue()) {
                                nImageReward = R.string.tasks_and_rewards_reward_ice;
                            } else if (theReward.getType() == AddTaskAndRewardActivity.RewardIcon.Ticket.getValue()) {
                                nImageReward = R.string.tasks_and_rewards_reward_ticket;
                            } else if (theReward.getType() == AddTaskAndRewardActivity.RewardIcon.Gift.getValue()) {
                                nImageReward = R.string.tasks_and_rewards_reward_gift;
                            } else if (theReward.getType() == AddTaskAndRewardActivity.RewardIcon.Computer.getValue()) {
                                nImageReward = R.string.tasks_and_rewards_reward_computer;
                            } else if (theReward.getType() == AddTaskAndRewardActivity.RewardIcon.Game.getValue()) {
                                nImageReward = R.string.tasks_and_rewards_reward_game;
                            }

                            rewardMessage = String.format(getString(R.string.tasks_and_rewards_reward_label), getString(nImageReward));
                        }
                    }

                    taskReward.setText(rewardMessage);
                }

                if (taskChildName != null) {
                    // The child's name is the first name of the device that owns the task, or
                    // empty if that device is not in the list.
                    taskChildName.setText(extractName(theTask.getDeviceId()));
                }

                // recurring tasks doesn't have any date specified
                if (taskDate != null) {
                    if (!isRecurring) {
                        // Reformats the action date as MM/dd/yy for a task that is not recurring.
                        // An empty or unparsable date leaves the field blank.
                        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        SimpleDateFormat sdfDest = new SimpleDateFormat("MM/dd/yy", Locale.US);

                        String stringDate = "";
                        try {
                            if (!TextUtils.isEmpty(theTask.getActionDate())) {
                                stringDate = sdfDest.format(sdfSource.parse(theTask.getActionDate()));
                            }
                        } catch (ParseException pe) {
                            Timber.e(pe.getMessage());
                        }

                        taskDate.setText(stringDate);
                    }
                }

                if (taskStatus != null) {
                    String statusMessage;
                    // Red is the default, and it is kept for OPEN; COMPLETED turns blue and any
                    // other status uses the awaiting-approval color.
                    int taskStatusColor = getResources().getColor(R.color.task_in_progress_red, null);

                    switch (status) {
                        case COMPLETED:
                            statusMessage = getString(R.string.tasks_and_rewards_message_task_completed);
                            taskStatusColor = getResources().getColor(R.color.task_in_progress_blue, null);

                            break;

                        case OPEN:

                            statusMessage = getString(R.string.tasks_and_rewards_message_task_in_progress);
                            break;

                        default:
                            // PENDING_VALIDATION
                            statusMessage = getString(R.string.tasks_and_rewards_message_task_awaiting_approval);
                            taskStatusColor = getResources().getColor(R.color.task_awaiting_approval, null);

                            break;
                    }

                    taskStatus.setTextColor(taskStatusColor);
                    taskStatus.setText(statusMessage);
                }

                if (taskDelete != null) {
                    // The delete button is shown only for completed tasks.
                    taskDelete.setVisibility(TasksAndRewardsListFragment.getTaskStatus(theStatus) != TaskStatus.COMPLETED ? View.GONE : View.VISIBLE);

                    taskDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TodoDelete todoDelete = new TodoDelete();
                            todoDelete.setDeviceId(theTask.getDeviceId());
                            todoDelete.setTodoId(theTask.getId());

                            taskRewardService.deleteTodo(todoDelete);
                        }
                    });
                }

                if (taskDeny != null) {
                    taskDeny.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Timber.i("Task not completed button clicked");
                            // Refuses the reward; the approve button below sends the same request
                            // with confirmation 1.
                            sendRewardToChild(theTask, false);
                        }
                    });
                }

                if (taskApproved != null) {
                    taskApproved.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Timber.i("Task completed button clicked");
                            sendRewardToChild(theTask, true);
                        }
                    });
                }
            }

            return view;
        }

        /**
         * Linear search over the fragment's current device list; it returns an empty string when
         * no device id matches.
         */
        private String extractName(int deviceId) {
            String deviceName = "";
            for (Device aDevice : devices) {

                if (aDevice.getId() == deviceId) {
                    deviceName = aDevice.getFirstName();
                    break;
                }
            }

            return deviceName;
        }
    }

    // USED TO SWITCH ACTIVITY WITH ADD OR EDIT TASK MODE
    public interface Callback {
        /**
         * add is called by the add button, and edit by a row tap with the tapped task.
         */
        void add();

        void edit(Todo theTask);
    }

    public enum TaskStatus {
        OPEN, // From Android client : A new Task
        PENDING_VALIDATION, // Task is completed by child, but waiting approval from the parent
        COMPLETED          // Task is completed and approved
    }

    public static TaskStatus getTaskStatus(String sTheStatus) {

        // An empty or null status maps to OPEN; "open" and "completed" match in any letter case,
        // and every other non-empty value maps to PENDING_VALIDATION. For example, "Completed"
        // gives COMPLETED and "done" gives PENDING_VALIDATION.
        TaskStatus res = TaskStatus.OPEN;

        if (!TextUtils.isEmpty(sTheStatus)) {
            if (sTheStatus.compareToIgnoreCase("OPEN") == 0) {
                res = TaskStatus.OPEN;
            } else if (sTheStatus.compareToIgnoreCase("COMPLETED") == 0) {
                res = TaskStatus.COMPLETED;
            } else {
                res = TaskStatus.PENDING_VALIDATION;
            }
        }

        return res;
    }
}
