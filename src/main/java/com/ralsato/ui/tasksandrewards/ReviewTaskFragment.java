package com.ralsato.ui.tasksandrewards;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.RoundedImageView;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.model.Device;
import com.ralsato.model.Reward;
import com.ralsato.model.RewardConfirmation;
import com.ralsato.model.Todo;
import com.ralsato.model.TodoDelete;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class ReviewTaskFragment extends BaseFragment
{
    /**
     * Filled by the inject adapter before the fragment is used. The services start requests whose
     * results come back later as bus events.
     */
    @Inject DeviceService deviceService;
    @Inject ImageManager imageManager;
    @Inject ImageStore imageStore;
    @Inject TodoService taskRewardService;

    /**
     * Bound by ButterKnife in onCreateView, so none of these views exists before that point.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.ImageViewTaskIcon) ImageView mImageViewTaskIcon;
    @BindView(R.id.TextView_TaskNameOrDescription) TextView TextView_TaskNameOrDescription;
    @BindView(R.id.TextView_TaskMode) TextView TextView_TaskMode;
    @BindView(R.id.TextView_TaskTime) TextView TextView_TaskTime;
    @BindView(R.id.TextView_TaskOccurrences) TextView TextView_TaskOccurrences;
    @BindView(R.id.TextView_TaskReward) TextView TextView_TaskReward;
    @BindView(R.id.TextView_TaskMessage) TextView TextView_TaskMessage;
    @BindView(R.id.device_container) LinearLayout deviceContainer;
    @BindView(R.id.Textview_RecurringTask) TextView Textview_RecurringTask;
    @BindView(R.id.Layout_RecurringTaskContainer) LinearLayout RecurringTaskContainer;

    /**
     * Read from the arguments in onCreate. While it is null, Populate leaves every view unchanged.
     */
    private Todo theTask;
    /**
     * A copy of the list from the last DeviceEvent.All that was received.
     */
    private List<Device> devices;

    /**
     * The host activity, set in onCreate and cleared in onDetach.
     */
    private ReviewTaskFragment.Callback callback;

    // interface for communication between children fragments and parents activity
    public interface Callback
    {
        /**
         * The three event handlers below relay their bus events to these methods unchanged.
         */
        void onDeleteComplete(TodoEvent.Delete delete);
        void onDeleteFailed(TodoEvent.DeleteFailed failDelete);
        void onValidation(TodoEvent.Validation validationResponse);
        void ready();
        void loading();
    }

    // Creates a fragment to review the given task
    public static ReviewTaskFragment newInstance(Todo task2Review)
    {
        // The task is stored as a Serializable under ARG_TASK so it survives fragment recreation;
        // onCreate reads it back with the same key.
        Bundle args = new Bundle();
        args.putSerializable(ReviewTaskActivity.ARG_TASK,task2Review);

        ReviewTaskFragment fragment = new ReviewTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Timber.i("ReviewTaskFragment onCreate()");

        // connect to activity for callbacks
        if (!(getActivity() instanceof ReviewTaskFragment.Callback))
        {
            // Fails as soon as the fragment is created if the host does not implement Callback,
            // since the event handlers call callback directly.
            throw new IllegalArgumentException("Should implement callbacks");
        }
        callback = (ReviewTaskFragment.Callback) getActivity();

        // Prepare variables for this instance based on parameters of activity
        if (getArguments() != null)
        {
            // A bundle without ARG_TASK leaves theTask null.
            theTask = (Todo) getArguments().getSerializable(ReviewTaskActivity.ARG_TASK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_task_review, container, false);

        // Bind views
        ButterKnife.bind(this, view);

        // set Toolbar as support action bar and specify title
        final AppCompatActivity activity = ((AppCompatActivity) this.getActivity());
        // Installing the toolbar first is what lets getSupportActionBar return it below.
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null)
        {
            // Set toolbar as action-bar for Activity
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.tasks_and_rewards_review_task_title);
            // The up arrow behaves exactly like the back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.onBackPressed();
                }
            });
        }
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        callback = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering before getDevices means a reply posted as soon as the request is made still
        // reaches onGetDevices.
        registerForEvents(); // register to otto events
        deviceService.getDevices();
        // Runs on every resume, so edits to the task views are rebuilt from theTask each time.
        Populate();
    }

    @Override
    public void onPause()
    {
        super.onPause(); // unregister to otto events
        // Paired with the registration in onResume, so no events are delivered while paused.
        unregisterForEvents();
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All event)
    {
        // Copies the event's collection before use, so the fragment keeps its own list.
        devices = new ArrayList<>(event.theDevices);
        populateDevices(devices);
    }

    @Subscribe
    public void onDelete(TodoEvent.Delete deletedTodo)
    {
        callback.onDeleteComplete(deletedTodo);
    }

    @Subscribe
    public void onDeleteFailed(TodoEvent.DeleteFailed failDelete)
    {
        callback.onDeleteFailed(failDelete);
    }

    @Subscribe
    public void onValidation(TodoEvent.Validation validationResponse)
    {
        // The outcome is only logged here; the callback receives the event in both cases.
        if(validationResponse.response.isSuccessfull())
        {
            Timber.i("Task onValidation = " + validationResponse.response.isSuccessfull());
        }
        else
        {
            Timber.e("An error has occurred during task validation : " + validationResponse.response.message);
        }
        callback.onValidation(validationResponse);
    }

    @OnClick(R.id.buttonTaskCompleted)
    public void handleTaskCompletedButton()
    {
        Timber.i("Task completed button clicked");
        // true becomes confirmation 1 in sendRewardToChild.
        sendRewardToChild(true);
    }

    @OnClick(R.id.buttonTaskNotCompleted)
    public void handleTaskNotCompletedButton()
    {
        Timber.i("Task not completed button clicked");
        // Outside demo mode the activity closes right after the request is issued, without waiting
        // for the validation event. In demo mode it stays open so the popup can show.
        sendRewardToChild(false);
        if(!DemoManager.INSTANCE.isDemoModeRunning())
        {
            getActivity().finish();
        }
    }

    @OnClick(R.id.button_Delete)
    public void handleDeleteButton()
    {
        // Deletion needs confirmation. Because the dialog is not cancelable, the user must press
        // one of the two buttons to dismiss it.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.tasks_and_rewards_message_delete_task_title).setMessage(R.string.tasks_and_rewards_message_delete_task)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (!DemoManager.INSTANCE.isDemoModeRunning())
                        {
                            TodoDelete deleteTodo = new TodoDelete();
                            deleteTodo.setDeviceId(theTask.getDeviceId());
                            deleteTodo.setTodoId(theTask.getId());
                            taskRewardService.deleteTodo(deleteTodo);
                        }
                        else
                        {
                            DemoManager.INSTANCE.showPopupFeatureNotAllowed(ReviewTaskFragment.this.getActivity());
                        }
                        // The dialog is dismissed in both branches, after the request or after the
                        // demo popup.
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void Populate()
    {
        // Does nothing without a task or while detached, because getActivity is needed for
        // drawables and inflation.
        if( theTask != null && getActivity() != null)
        {
            // Set task icon here
            int iconId = R.drawable.ic_task_icon_1;
            // Icon 1 is the default; Rocket maps to icon 2 and Check maps to icon 3.
            if (theTask.getIcon() == AddTaskAndRewardActivity.TaskIcon.Rocket.getValue())
            {
                iconId = R.drawable.ic_task_icon_2;
            }
            else if (theTask.getIcon() == AddTaskAndRewardActivity.TaskIcon.Check.getValue())
            {
                iconId = R.drawable.ic_task_icon_3;
            }
            mImageViewTaskIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), iconId));

            // Set TextView TaskNameOrDescription
            TextView_TaskNameOrDescription.setText(theTask.getTitle());

            // Is it recurring?
            boolean isRecurring = (theTask.getDaysOfWeekArray() != null && theTask.getDaysOfWeekArray().size() > 0)
                    || theTask.getActionDate() == null;

            // A task counts as recurring if it has at least one weekday or has no action date at
            // all. For example, weekdays [1,3] make it recurring; no weekdays with an action date
            // set make it one-time; a null action date makes it recurring even with no weekdays.
            String sDate = "";
            if (!isRecurring)
            {
                TextView_TaskMode.setText(R.string.tasks_and_rewards_one_time_task);

                if (!TextUtils.isEmpty(theTask.getActionDate()))
                {
                    // The action date is parsed as a full timestamp and reduced to year-month-day.
                    // The trailing Z is matched as a literal, so parsing uses the default time
                    // zone.
                    SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    SimpleDateFormat to = new SimpleDateFormat("yyyy-MM-dd");
                    try
                    {
                        sDate = to.format(from.parse(theTask.getActionDate()));

                        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                        // The date is joined with the start time and parsed as yyyy-MM-dd HH:mm. A
                        // start time of 14:30 then shows as the date in year/month/day form
                        // followed by 2:30 PM. The catch below covers only the ParseException from
                        // the first parse.
                        String tasksTime = String.format("%s %s", sDate, theTask.getStartTime());
                        DateTime jodaTime = dtf.parseDateTime(tasksTime);
                        Date time = new Date(jodaTime.getMillis());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.US);
                        TextView_TaskTime.setText(dateFormat.format(time));
                        TextView_TaskTime.setVisibility(View.VISIBLE);
                    }
                    catch (ParseException e)
                    {
                        // If the date cannot be parsed, the time line is hidden instead of showing
                        // a partial value.
                        Timber.e(e.getMessage());
                        TextView_TaskTime.setVisibility(View.GONE);
                    }
                }
                else
                {
                    TextView_TaskTime.setVisibility(View.GONE);
                }
                // One-time tasks never show the weekday list.
                TextView_TaskOccurrences.setVisibility(View.GONE);
            }
            else
            {
                TextView_TaskMode.setText(R.string.tasks_and_rewards_repeat_time_task);
                // Recurring tasks show the start time exactly as stored, without reformatting.
                if (!TextUtils.isEmpty(theTask.getStartTime()))
                {
                    TextView_TaskTime.setText(theTask.getStartTime());
                    TextView_TaskTime.setVisibility(View.VISIBLE);
                }
                else
                {
                    TextView_TaskTime.setVisibility(View.GONE);
                }
                TextView_TaskOccurrences.setVisibility(View.VISIBLE);

                // Builds a comma-separated list of short day names, with 1 as Monday through 7 as
                // Sunday. For example, [1,3,5] gives the Monday, Wednesday and Friday short names
                // separated by commas.
                String daysOfWeekText = "";
                if (theTask.getDaysOfWeekArray() != null)
                {
                    for (int day : theTask.getDaysOfWeekArray())
                    {
                        int stringId = -1;
                        switch (day)
                        {
                            case 1:
                                stringId = R.string.moday_short;
                                break;
                            case 2:
                                stringId = R.string.tuesday_short;
                                break;
                            case 3:
                                stringId = R.string.wednesday_short;
                                break;
                            case 4:
                                stringId = R.string.thursday_short;
                                break;
                            case 5:
                                stringId = R.string.friday_short;
                                break;
                            case 6:
                                stringId = R.string.saturday_short;
                                break;
                            case 7:
                                stringId = R.string.sunday_short;
                                break;
                            default:
                                break;
                        }
                        // A comma is added only once text already exists, so the first day has no
                        // leading comma.
                        if (!TextUtils.isEmpty(daysOfWeekText))
                        {
                            daysOfWeekText += ",";
                        }
                        daysOfWeekText += getString(stringId);
                    }
                }
                TextView_TaskOccurrences.setText(daysOfWeekText);
            }

            // Stays 0 when there is no reward, and feeds the progress text further down.
            int iteration = 0;
            if (theTask.getReward() != null)
            {
                Reward reward = theTask.getReward();
                iteration = reward.getIteration();

                // Type 0 hides the reward lines. Any other type shows them, and money is the label
                // for any type that matches none of the listed icons.
                if (reward.getType() != 0)
                {
                    ShowReward(true);

                    int rewardId = R.string.tasks_and_rewards_reward_money;
                    if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Ice.getValue())
                    {
                        rewardId = R.string.tasks_and_rewards_reward_ice;
                    }
                    else if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Ticket.getValue())
                    {
                        rewardId = R.string.tasks_and_rewards_reward_ticket;
                    }
                    else if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Gift.getValue())
                    {
                        rewardId = R.string.tasks_and_rewards_reward_gift;
                    }
                    else if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Computer.getValue())
                    {
                        rewardId = R.string.tasks_and_rewards_reward_computer;
                    }
                    else if (reward.getType() == AddTaskAndRewardActivity.RewardIcon.Game.getValue())
                    {
                        rewardId = R.string.tasks_and_rewards_reward_game;
                    }
                    // The reward name is inserted into the label's format string.
                    TextView_TaskReward.setText(String.format(getString(R.string.tasks_and_rewards_reward_label), getString(rewardId)));
                    TextView_TaskMessage.setText(reward.getMessage());
                }
                else
                {
                    ShowReward(false);
                }
            }
            else
            {
                ShowReward(false);
            }

            // Populate goal count
            if (!isRecurring)
            {
                Textview_RecurringTask.setText(R.string.tasks_and_rewards_one_time_task);
            }
            else
            {
                // Iteration and goal count fill the string's placeholders in that order. For
                // example, iteration 2 with a goal of 5 gives the text for 2 of 5.
                Textview_RecurringTask.setText(String.format(getString(R.string.tasks_and_rewards_message_recurring_task_progress), iteration, theTask.getGoalCount()));
            }

            // Add task progress
            RecurringTaskContainer.removeAllViews();

            // Looked up in the activity's view hierarchy rather than in the fragment view, and it
            // may be absent, hence the null check below.
            LinearLayout layoutTaskStatus = (LinearLayout) getActivity().findViewById(R.id.LayoutTaskStatus);
            // The progress star is added only when daysOfWeek is 0; otherwise the container stays
            // empty.
            if (theTask.getDaysOfWeek() == 0)
            {
                View progress = getActivity().getLayoutInflater().inflate(R.layout.review_task_progress, RecurringTaskContainer, false);
                ImageView imageView_StartTask = (ImageView) progress.findViewById(R.id.imageView_StartTask);
                // the status buttons stay visible until the task is completed
                boolean showTaskStatus = true;
                // The star shows as enabled unless the status maps to COMPLETED. In that case it
                // shows as selected and the status buttons are hidden.
                iconId = R.drawable.ic_task_recurring_star_enabled;
                switch (TasksAndRewardsListFragment.getTaskStatus(theTask.getStatus()))
                {
                    case COMPLETED:
                        iconId = R.drawable.ic_task_recurring_star_selected;
                        showTaskStatus = false;
                        break;
                }
                // This two-argument form of getDrawable takes a theme and needs API level 21 or
                // newer.
                imageView_StartTask.setImageDrawable(getResources().getDrawable(iconId, null));

                if (layoutTaskStatus != null)
                {
                    layoutTaskStatus.setVisibility(showTaskStatus ? View.VISIBLE : View.GONE);
                }

                RecurringTaskContainer.addView(progress);
            }
        }
    }

    private void ShowReward(boolean showReward)
    {
        // The reward name and the reward message are always shown or hidden together.
        TextView_TaskReward.setVisibility(showReward ? View.VISIBLE : View.GONE);
        TextView_TaskMessage.setVisibility(showReward ? View.VISIBLE : View.GONE);
    }

    private void populateDevices(Collection<Device> values)
    {
        // Cleared on each device event so that repeated events do not duplicate rows.
        deviceContainer.removeAllViews();
        for (final Device d : values)
        {
            // A row is drawn only for a non-guest device whose id equals the task's device id. The
            // boxed id is unboxed with intValue for the comparison.
            if (d.isGuest() || this.theTask.getDeviceId() != d.getId().intValue())
            {
                continue;
            }
            View v = getActivity().getLayoutInflater().inflate(R.layout.safe_zone_device, this.deviceContainer, false);
            final RoundedImageView deviceImage = (RoundedImageView) v.findViewById(R.id.device_photo);
            // The image loads through a callback. A successful load with a null bitmap falls back
            // to the default photo. A failed load first tries imageManager's stored image and then
            // the default photo. In every case the image is drawn as a circle.
            imageStore.getDeviceImage(d, new ImageStore.ImageCallback()
            {
                @Override
                public void success(Bitmap image)
                {
                    if (image == null)
                    {
                        image = imageManager.getDefaultPhoto(d);
                    }

                    RoundedBitmapDrawable defaultPhoto = RoundedBitmapDrawableFactory.create(deviceImage.getResources(), image);
                    defaultPhoto.setCircular(true);
                    deviceImage.setImageDrawable(defaultPhoto);
                }

                @Override
                public void failure()
                {
                    // Fall back to the image manager's image, then to the default photo
                    Bitmap bitmap = imageManager.getImage(d);

                    if (bitmap == null)
                    {
                        bitmap = imageManager.getDefaultPhoto(d);
                    }

                    RoundedBitmapDrawable defaultPhoto = RoundedBitmapDrawableFactory.create(deviceImage.getResources(), bitmap);
                    defaultPhoto.setCircular(true);
                    deviceImage.setImageDrawable(defaultPhoto);
                }
            });
            ((TextView) v.findViewById(R.id.device_first_name)).setText(d.getFirstName());
            // The switch from the shared device layout is kept, but it is unchecked, hidden and
            // tagged with the device id.
            Switch activeSwitch = (Switch) v.findViewById(R.id.device_active);
            activeSwitch.setTag(d.getId());
            activeSwitch.setChecked(false);
            activeSwitch.setVisibility(View.GONE);
            this.deviceContainer.addView(v);
        }
    }

    private void sendRewardToChild(boolean completed)
    {
        // In demo mode no request is made and the feature-not-allowed popup is shown instead.
        if (!DemoManager.INSTANCE.isDemoModeRunning())
        {
            // Validation needs the reward id. Without a reward, only an error is logged, so no
            // request is sent and no validation event follows.
            if (theTask.getReward() != null)
            {
                TodoValidation todoValidation = new TodoValidation();
                todoValidation.setTodoId(theTask.getId());
                RewardConfirmation reward = new RewardConfirmation();
                reward.setRewardId(theTask.getReward().getId());
                // A completed task is sent as 1 and a task that was not completed as 0.
                reward.setConfirmation(completed ? 1 : 0);
                todoValidation.setReward(reward);
                taskRewardService.validationTodo(theTask.getDeviceId(), todoValidation);
                Timber.i("Task validation API called : Completed:" + completed);
            }
            else
            {
                Timber.e("Error, getReward is null.");
            }
        }
        else
        {
            DemoManager.INSTANCE.showPopupFeatureNotAllowed(getActivity());
        }
    }
}
