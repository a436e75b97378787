package com.ralsato.ui.tasksandrewards;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.api.v2.SettingsApiV2;
import com.ralsato.model.Reward;
import com.ralsato.model.Todo;
import com.ralsato.service.TodoService;
import com.ralsato.service.event.TodoEvent;
import com.ralsato.ui.BaseActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class AddTaskAndRewardActivity extends BaseActivity {

  // Task intents
  public static final String ARG_Task = "task";
  public static final String ARG_Occurrences = "occurrences";

  /**
   * These codes are the int values the enums below write into the task icon and the reward icon
   * and type; each enum uses 0 for no selection.
   */
  static private final int TASK_ICON_1 = 1;  // Paper
  static private final int TASK_ICON_2 = 2;  // Rocket
  static private final int TASK_ICON_3 = 3;  // Check

  static private final int TASK_COMPLETION_ICON_1 = 1;  // Awesome
  static private final int TASK_COMPLETION_ICON_2 = 2;  // Excellent
  static private final int TASK_COMPLETION_ICON_3 = 3;  // Nice job

  static private final int TASK_REWARD_ICON_1 = 1;  // $ Money
  static private final int TASK_REWARD_ICON_2 = 2;  // Ice cream
  static private final int TASK_REWARD_ICON_3 = 3;  // Ticket
  static private final int TASK_REWARD_ICON_4 = 4;  // Gift
  static private final int TASK_REWARD_ICON_5 = 5;  // Computer
  static private final int TASK_REWARD_ICON_6 = 6;  // Game

  /**
   * Chosen when step 1 is accepted and used to pick which step-2 fragment follows.
   */
  public enum TaskMode {
    OneTask,
    RecurringTask
  }

  public enum TaskIcon {
    None(0),
    Paper(TASK_ICON_1),
    Rocket(TASK_ICON_2),
    Check(TASK_ICON_3);

    private final int value;

    TaskIcon(final int newValue) {
      value = newValue;
    }

    public int getValue() {
      return value;
    }

    /**
     * Any code outside 1 to 3, including 0, maps to None; for example 4 gives None.
     */
    public static TaskIcon intToEnum(int i) {
      switch (i) {
        case TASK_ICON_1:
          return Paper;
        case TASK_ICON_2:
          return Rocket;
        case TASK_ICON_3:
          return Check;
        default:
          return None;
      }
    }

  }

  public enum CompletionIcon {
    None(0),
    Awesome(TASK_COMPLETION_ICON_1),
    Excellent(TASK_COMPLETION_ICON_2),
    NiceJob(TASK_COMPLETION_ICON_3);

    private final int value;

    CompletionIcon(final int newValue) {
      value = newValue;
    }

    public int getValue() {
      return value;
    }

    /**
     * Codes 1 to 3 map to the three completion icons; any other code gives None.
     */
    public CompletionIcon intToEnum(int i) {
      switch (i) {
        case TASK_COMPLETION_ICON_1:
          return Awesome;
        case TASK_COMPLETION_ICON_2:
          return Excellent;
        case TASK_COMPLETION_ICON_3:
          return NiceJob;
        default:
          return None;
      }
    }

  }

  public enum RewardIcon {
    None(0),
    Money(TASK_REWARD_ICON_1),
    Ice(TASK_REWARD_ICON_2),
    Ticket(TASK_REWARD_ICON_3),
    Gift(TASK_REWARD_ICON_4),
    Computer(TASK_REWARD_ICON_5),
    Game(TASK_REWARD_ICON_6);
    private final int value;

    RewardIcon(final int newValue) {
      value = newValue;
    }

    public int getValue() {
      return value;
    }

    /**
     * Codes 1 to 6 map to the six reward icons; any other code gives None.
     */
    public RewardIcon intToEnum(int i) {
      switch (i) {
        case TASK_REWARD_ICON_1:
          return Money;
        case TASK_REWARD_ICON_2:
          return Ice;
        case TASK_REWARD_ICON_3:
          return Ticket;
        case TASK_REWARD_ICON_4:
          return Gift;
        case TASK_REWARD_ICON_5:
          return Computer;
        case TASK_REWARD_ICON_6:
          return Game;
        default:
          return None;
      }
    }
  }

  @Inject
  TodoService taskRewardService;

  @Inject
  SettingsApiV2 settingsApiV2;

  /**
   * The one task every step handler writes into; it is also saved in instance state and handed to
   * the recurring and review steps.
   */
  private Todo theTask;

  private static final String STATE_INDEX = "index";

  /**
   * Counts the steps shown: onCreate sets 1 for step 1, advanceTo adds one and onBackPressed takes
   * one away.
   */
  private int theIndex = 0;

  private CreateTaskStep1Fragment stepEnterDetails;
  private CreateTaskStep2AFragment stepOneTimeTask;
  private CreateTaskStep2BFragment stepRecurringTask;
  private CreateTaskStep3Fragment stepEnterMoreDetails;
  private CreateTaskStep4Fragment stepReviewAndSave;
  /**
   * Written only in onEnterTaskDetailsNext and read only in onTaskNextStep case 1.
   */
  private TaskMode mCurrentTaskMode = TaskMode.OneTask;

  @BindView(R.id.toolbar) Toolbar toolbar;

  @Inject Bus bus;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Timber.i("AddTaskAndRewardActivity onCreate()");
    setContentView(R.layout.activity_add_task_and_reward);
    ButterKnife.bind(this);

    // A task passed in the intent is used as the starting point; otherwise a new one starts with
    // no weekdays, a goal of 1 and an empty device list.
    if (getIntent().hasExtra(ARG_Task)) {
      theTask = (Todo) getIntent().getSerializableExtra(ARG_Task);
    } else {
      // initialize the task with some values
      theTask = new Todo();
      theTask.setDaysOfWeek(0);
      theTask.setGoalCount(1);
      LinkedList<Integer> deviceIds = new LinkedList<>();
      theTask.setDeviceids(deviceIds);
    }

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      getSupportActionBar().setTitle(R.string.tasks_and_rewards_title_activity_new);
    }

    // The toolbar arrow goes through onBackPressed so theIndex is decremented just as for the
    // hardware Back key.
    toolbar.setNavigationOnClickListener(view -> onBackPressed());

    // Step 1 counts as index 1, so the first onTaskNextStep call takes case 1 and shows step 2.
    theIndex = 1;
    stepEnterDetails = new CreateTaskStep1Fragment();
    stepOneTimeTask = new CreateTaskStep2AFragment();
    stepRecurringTask = new CreateTaskStep2BFragment();
    stepEnterMoreDetails = new CreateTaskStep3Fragment();
    stepReviewAndSave = new CreateTaskStep4Fragment();

    // After recreation, fragments found under their class-name tags replace the fresh instances,
    // and the early return keeps step 1 from being added a second time.
    if (savedInstanceState != null) {
      // The fragment manager restores the shown steps and the back stack, so reuse them.
      theIndex = savedInstanceState.getInt(STATE_INDEX, 1);
      theTask = (Todo) savedInstanceState.getSerializable(ARG_Task);
      stepEnterDetails = findStep(stepEnterDetails);
      stepOneTimeTask = findStep(stepOneTimeTask);
      stepRecurringTask = findStep(stepRecurringTask);
      stepEnterMoreDetails = findStep(stepEnterMoreDetails);
      stepReviewAndSave = findStep(stepReviewAndSave);
      // A review step restored from the fragment manager still holds the bundle advanceTo gave it;
      // a fresh instance has no arguments, so the saved task is kept.
      if (stepReviewAndSave.getArguments() != null) {
        // The review step writes the chosen devices into the task it was given, so save that one.
        theTask = (Todo) stepReviewAndSave.getArguments().getSerializable(ARG_Task);
      }
      return;
    }

    // The class-name tag lets findStep locate this fragment after recreation; it is not on the
    // back stack, so Back from step 1 finishes the activity.
    getFragmentManager().beginTransaction().replace(R.id.contentFragment, stepEnterDetails, stepEnterDetails.getClass().getName()).commit();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(STATE_INDEX, theIndex);
    outState.putSerializable(ARG_Task, theTask);
  }

  /**
   * Returns the fragment registered under the class name of fresh, or fresh itself when no such
   * fragment exists.
   */
  @SuppressWarnings("unchecked")
  private <T extends Fragment> T findStep(T fresh) {
    Fragment found = getFragmentManager().findFragmentByTag(fresh.getClass().getName());
    return found != null ? (T) found : fresh;
  }

  @Override public void onResume() {
    super.onResume();

    // While paused the activity is not registered, so an Add event posted then never reaches
    // onAdd.
    bus.register(this);
  }

  @Override protected void onPause() {
    super.onPause();

    bus.unregister(this);
  }

  //region Event sequence
  public void onTaskNextStep() {

    // theIndex names the step now shown, so each case shows the one after it: at 1, step 2 is
    // chosen by task mode; at 3, the review step follows.
    switch (theIndex) {
      case 0:
        // Go back to step one
        advanceTo(stepEnterDetails, null);
        break;

      case 1:
        // Step 2 depends on the type of task
        if (mCurrentTaskMode == TaskMode.RecurringTask) {
          // Only the recurring step and the review step receive theTask in their arguments.
          Bundle recurringArguments = new Bundle();
          recurringArguments.putSerializable(ARG_Task, theTask);
          advanceTo(stepRecurringTask, recurringArguments);
        } else {
          advanceTo(stepOneTimeTask, null);
        }
        break;

      case 2:
        // Step 3 is the more details step
        advanceTo(stepEnterMoreDetails, null);
        break;

      case 3:
        // Step 4 is the final review and save
        Bundle reviewArguments = new Bundle();
        // onCreate reads the task back from these arguments after recreation, because the review
        // step writes chosen devices into this instance.
        reviewArguments.putSerializable(ARG_Task, theTask);
        advanceTo(stepReviewAndSave, reviewArguments);
        break;

      default:
        break;
    }
  }

  public void onEnterTaskDetailsNext(View view) {
    FormEditText mTaskTitleEditText = (FormEditText) findViewById(R.id.Edit_Task_Name_Description);

    boolean editTextsOk = true;
    FormEditText[] alle = { mTaskTitleEditText };

    for (FormEditText current : alle) {
      // testValidity is called before the && so every field is checked and shows its own error
      // even after an earlier one failed.
      editTextsOk = current.testValidity() && editTextsOk;
    }

    boolean ok = editTextsOk;
    TaskIcon selectedIcon = stepEnterDetails.getSelectedTaskIconId();
    if (selectedIcon == TaskIcon.None) {
      Toast.makeText(this, R.string.tasks_and_rewards_choose_task_error_message, Toast.LENGTH_LONG).show();
      ok = false;
    }

    if (ok) {
      // Check if this is a one time or recurrent task
      mCurrentTaskMode = TaskMode.OneTask;
      // The checked radio button's tag is parsed as the mode: tag "1" means recurring and any
      // other number means one-time.
      RadioGroup taskModeGroup = (RadioGroup) findViewById(R.id.taskRadioGroup);
      int selectedId = taskModeGroup.getCheckedRadioButtonId();
      RadioButton selectedButton = (RadioButton) findViewById(selectedId);
      int mode = Integer.parseInt((String) selectedButton.getTag());
      if (mode == 1) {
        mCurrentTaskMode = TaskMode.RecurringTask;
      } else {
        // reset schedule in case we already went through the recurring part
        theTask.setDaysOfWeek(0);
        theTask.setGoalCount(1);
      }

      // update the device Task List with the current data
      theTask.setTitle(mTaskTitleEditText.getText().toString());
      theTask.setIcon(selectedIcon.getValue());

      onTaskNextStep();
    }
  }

  public void onScheduleOneTimeTaskNext(View view) {
    DatePicker datePicker = (DatePicker) findViewById(R.id.task_datepicker);
    TimePicker timePicker = (TimePicker) findViewById(R.id.task_timepicker);
    // DatePicker months start at 0, so 1 is added: month index 0 is written as "01" in the
    // zero-padded year-month-day text.
    theTask.setActionDate(String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
    theTask.setStartTime(String.format("%02d:%02d", timePicker.getHour(), timePicker.getMinute()));
    onTaskNextStep();
  }

  public void onScheduleRecurrentTaskNext(View view) {
    TimePicker timePicker = (TimePicker) findViewById(R.id.task_timepicker);
    boolean ok = false;
    EditText textField = (EditText) findViewById(R.id.EditText_NumberOfWeeksToRepeat);

    if (stepRecurringTask.isDaysValid()) {

      List<Integer> daysChecked = new ArrayList<Integer>();
      int ixDay = 1;  // weekdays begin with 1 and not with 0 !
      // Weekday flags are numbered from 1 in list order, so checks at the first and third
      // positions give [1, 3].
      for (Boolean isDayChecked : stepRecurringTask.getWeekdays()) {
        if (isDayChecked) {
          daysChecked.add(ixDay);
        }
        ixDay++;
      }
      if (daysChecked.size() > 0) {
        theTask.setDaysOfWeekArray(daysChecked);
        // The text field adds extra weeks to a base of 1: an empty field gives 1 week and "2"
        // gives 3. With days [1, 3] that makes a goal of 2 × 3 = 6.
        int numberOfWeeks = 1;
        String numberOfWeeksTF = textField.getText().toString();
        if (!TextUtils.isEmpty(numberOfWeeksTF)) {
          numberOfWeeks += Integer.parseInt(numberOfWeeksTF);
        }
        // An entry of "-1" gives 0 weeks, so ok stays false and the step does not advance, with no
        // message here.
        ok = numberOfWeeks > 0;
        if (ok) {
          // Calculate the number of occurrence of the task to do
          int goalCount = theTask.getDaysOfWeekArray().size() * numberOfWeeks;
          theTask.setGoalCount(goalCount);

          // In the screen there is only one starttime, for all days!
          if (timePicker != null) {
            String startTime = String.format("%02d:%02d", timePicker.getHour(), timePicker.getMinute());
            // Set start time for all days
            theTask.setStartTime(startTime);
          } else {
            ok = false;
          }
        }
      }
    } // Let screen manage the error

    if (ok) {
      onTaskNextStep();
    }
  }

  public void onEnterFewModeDetailsNext(View view) {

    CompletionIcon selectedCompletionIcon = stepEnterMoreDetails.getSelectedCompletionIconId();
    // A completion icon is always required; a reward icon is required only while the reward switch
    // is on.
    boolean ok = selectedCompletionIcon != CompletionIcon.None;
    RewardIcon selectedRewardIcon = stepEnterMoreDetails.getSelectedRewardId();
    FormEditText rewardMsg = (FormEditText) findViewById(R.id.Edit_Task_Special_Gift);
    if (ok) {
      if (stepEnterMoreDetails.isRewardSwitchChecked() && selectedRewardIcon == RewardIcon.None) {
        ok = false;
        // No reward select and reward switch is Enable
        Toast.makeText(this, getString(R.string.tasks_and_rewards_enter_more_details_error_reward), Toast.LENGTH_SHORT).show();
      } else {
        // Create the reward
        Reward theReward = new Reward();
        theReward.setIcon(selectedCompletionIcon.getValue());
        // With the switch off the reward holds only the completion icon, and its type and message
        // are left unset.
        if (stepEnterMoreDetails.isRewardSwitchChecked()) {
          theReward.setType(selectedRewardIcon.getValue());
          theReward.setMessage(rewardMsg.getText().toString());
        }
        theTask.setReward(theReward);
        onTaskNextStep();
      }
    } else {
      // No completion icon select
      Toast.makeText(this, getString(R.string.tasks_and_rewards_enter_more_details_error_completion), Toast.LENGTH_SHORT).show();
    }

  }

  private void EnableSaveButton(boolean bEnable) {
    // Deactivate save button to avoid fast saving
    Button saveButton = (Button) findViewById(R.id.button_Save);
    // The button is found only while the review layout is in the activity's views; when it is not,
    // the call does nothing.
    if (saveButton != null) {
      saveButton.setEnabled(bEnable);
    }
  }

  public void onCreateTaskSave(View view) {
    // Disabled first; every failure path below enables it again, while a request sent to the
    // service leaves it disabled until onAdd.
    EnableSaveButton(false);
    // A false result from the connection check stops the save and enables the button again.
    if (checkForConnectionAndAirPlaneMode(false))
    {
      if (stepReviewAndSave.isValid()) {
        // In demo mode nothing is sent; a popup is shown and the button stays disabled.
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
          taskRewardService.addTodo(theTask);
        } else{
          DemoManager.INSTANCE.showPopupFeatureNotAllowed(this);
        }
      } else {
        // error not display here.. reactivate
        EnableSaveButton(true);
      }
    } else{
      EnableSaveButton(true);
    }
  }

  @Subscribe
  public void onAdd(TodoEvent.Add event) {
    // Success closes the wizard; failure shows the response message and enables the button for
    // another try.
    if (event.response.isSuccessfull())
    {
      finish(); /// Close this screen
    }
    else
    {
      Toast.makeText(this, event.response.message, Toast.LENGTH_LONG).show();
      EnableSaveButton(true);
    }
  }

  public void HideKeyboard()
  {
    // Does nothing when no view has focus, since there is then no window token to hide the
    // keyboard from.
    View view = this.getCurrentFocus();
    if (view != null)
    {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null)
      {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  //endregion

  //region Implementation

  private void advanceTo(Fragment newFragment, Bundle arguments) {

    Bundle useArguments;

    // A null argument becomes an empty bundle, so every step is given non-null arguments.
    if (arguments == null) {
      useArguments = new Bundle();
    } else {
      useArguments = arguments;
    }

    // Incremented for every step shown, matching the decrement in onBackPressed when that step is
    // popped.
    theIndex++;

    newFragment.setArguments(useArguments);

    // An instance that is still added is removed first, so the add below never meets a fragment
    // that is already attached.
    if (newFragment.isAdded()) {
      getFragmentManager().beginTransaction().remove(newFragment).commit();
    }

    // Added with a back-stack entry so Back pops this step and shows the previous one.
    getFragmentManager().beginTransaction()
        .add(R.id.contentFragment, newFragment, newFragment.getClass().getName())
        .addToBackStack(null).commit();
  }

  @Override public void onBackPressed() {
    // At index 1, Back lowers it to 0 and, with no back-stack entry for step 1, the super call
    // closes the activity; at 0, Back does nothing.
    if (theIndex > 0) {
      theIndex--;

      super.onBackPressed();
    }
  }
  //endregion
}
