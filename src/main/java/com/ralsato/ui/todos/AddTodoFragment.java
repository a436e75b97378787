package com.ralsato.ui.todos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andreabaccega.widget.FormEditText;
import com.makeramen.RoundedImageView;
import com.ralsato.ConnectionManager;
import com.ralsato.R;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.api.v2.TodoApiV2;
import com.ralsato.model.Device;
import com.ralsato.model.Reward;
import com.ralsato.model.Todo;
import com.ralsato.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.RetrofitError;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class AddTodoFragment extends BaseFragment {

  @BindView(R.id.todo_name) FormEditText taskName ;
  @BindView(R.id.todo_timepicker) TimePicker tpTime;
  @BindView(R.id.todoRadioGroup) RadioGroup radioTask;
  @BindView(R.id.todo_active) Switch switchActive;
  @BindView(R.id.todo_days) LinearLayout todoDays;
  @BindView(R.id.layoutRepeatTask) LinearLayout linearLayoutRepeatTask;
  @BindView(R.id.layoutOneTimeTask) LinearLayout linearLayoutOneTimeTask;
  @BindView(R.id.layoutDoneTimes) RelativeLayout layoutDoneTimes;
  @BindView(R.id.edittextDoneTimes) FormEditText edittextDoneTimes;
  @BindView(R.id.todo_container) LinearLayout linearLayoutTodo;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.rewards_text) EditText rewards_text;
  @BindView(R.id.todo_rewards_enabled) Switch switchRewards;
  @BindView(R.id.layout_rewards_container) LinearLayout layout_rewards_container;
  @BindView(R.id.rl_progress) View viewProgressIndicator;
  private Menu mMenu;
  private static final String ARG_TODO = "mTodo";
  private Subscription mGetDevicesSubscription;
  @Inject TodoApiV2 todoApi;
  @Inject ImageStore imageStore;
  @Inject DeviceApi deviceApi;

  /**
   * Non-guest devices in the order the server returned them; copyFormValues walks this list to
   * find each device's switch.
   */
  private ArrayList<Device> mDevices = new ArrayList<>();
  /**
   * Set once a save has been handed to the host; while true, onPrepareOptionsMenu keeps the save
   * item disabled.
   */
  private boolean isSaving;
  /**
   * The same object is read by populateTodo, rewritten by copyFormValues and then passed to the
   * host.
   */
  private Todo theTodo;
  private Callback mCallback;

  public static AddTodoFragment newInstance(Todo mTodoParam) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_TODO, mTodoParam);
    AddTodoFragment fragment = new AddTodoFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The check runs before any state is set, so a host without Callback fails at creation rather
    // than on the first save.
    if (!(getActivity() instanceof Callback)) {
      throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
    }
    mCallback = (Callback) getActivity();
    // Without this call onCreateOptionsMenu is not invoked and the save item never appears.
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      theTodo = (Todo) getArguments().getSerializable(ARG_TODO);
    }
    mDevices.clear();
  }


  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    View v = inflater.inflate(R.layout.fragment_add_todo, container, false);
    // The @BindView fields are null until this call, so it must come before the toolbar and
    // populateTodo use them.
    ButterKnife.bind(this, v);
    //setup toolbar
    AppCompatActivity activity = ((AppCompatActivity) getActivity());
    activity.setSupportActionBar(toolbar);
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
      activity.getSupportActionBar().setTitle(R.string.title_activity_todo_new);
    }
    if (!theTodo.isNew()) {
      activity.getSupportActionBar().setTitle(R.string.title_activity_todo_edit);
      populateTodo();
    }
    return v;
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    hideLoading();
    // Runs after the view exists because the device rows are added to linearLayoutTodo.
    initializeDevices();
  }

  @Override public void onDetach() {
    super.onDetach();
    mCallback = null;
  }

  @Override public void onResume() {
    super.onResume();
    registerForEvents();
  }

  @Override public void onPause() {
    super.onPause();
    unregisterForEvents();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Stops the device request so its callback cannot add views to a destroyed layout.
    if (mGetDevicesSubscription != null && !mGetDevicesSubscription.isUnsubscribed()) {
      mGetDevicesSubscription.unsubscribe();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // The isUnsubscribed check makes this harmless when onDestroyView already stopped the request.
    if (mGetDevicesSubscription != null && !mGetDevicesSubscription.isUnsubscribed()) {
      mGetDevicesSubscription.unsubscribe();
    }
  }

  @Override public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem item = menu.findItem(R.id.action_save);
    // findItem expects action_save in the menu inflated by onCreateOptionsMenu.
    item.setEnabled(!isSaving);
    item.setVisible(true);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_edit_profile_fragment, menu);
    mMenu = menu;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    switch (itemId) {
      case R.id.action_save:
        handleSave(item);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /** Chooses one time task tab. */
  @OnClick(R.id.OneTimeTaskRadioButton) public void OneTimeTaskClick(View v) {
    ShowOneTimeTask(true);
  }

  /** Chooses repeat task tab. */
  @OnClick(R.id.repeatTaskRadioButton) public void RepeatTaskClick(View v) {
    ShowOneTimeTask(false);
  }

  /** Handles days of week selections. */
  @OnClick({ R.id.btn_monday, R.id.btn_tuesday, R.id.btn_wednesday, R.id.btn_thursday, R.id.btn_friday, R.id.btn_saturday, R.id.btn_sunday })
  public void setDay(ToggleButton btn) {
    if (!btn.isChecked()) {
      btn.setBackgroundResource(R.drawable.circle_white_stroke);
      btn.setTextColor(getResources().getColor(R.color.darkgray, null));
    } else {
      btn.setBackgroundResource(R.drawable.circle_active);
      btn.setTextColor(getResources().getColor(R.color.white, null));
    }
  }

  /** Shows rewards visibility. */
  @OnClick(R.id.todo_rewards_enabled) public void RewardsOnClick() {
    if (switchRewards.isChecked()) {
      layout_rewards_container.setVisibility(View.VISIBLE);
    } else {
      layout_rewards_container.setVisibility(View.GONE);
    }
  }

  /** Hides or shows layouts based on one time task or repeat task.
   * @param isOneTime Means it is one time task.
   */
  private void ShowOneTimeTask(boolean isOneTime) {
    linearLayoutOneTimeTask.setVisibility(isOneTime ? View.VISIBLE : View.GONE);
    linearLayoutRepeatTask.setVisibility(isOneTime ? View.GONE : View.VISIBLE);
    layoutDoneTimes.setVisibility(isOneTime ? View.GONE : View.VISIBLE);
  }

  /**
   * The item is disabled before validation so a second tap cannot start a second save; it is
   * enabled again only when validation fails or saveOrUpdateTodo returns false.
   */
  private void handleSave(MenuItem item) {
    item.setEnabled(false);
    if (valid()) {
      isSaving = true;
      if (!saveOrUpdateTodo()) {
        isSaving = false;
        item.setEnabled(true);
      }
    } else {
      item.setEnabled(true);
    }
  }

  /** Loads devices from server and adds a view for each non-guest device. */
  private void initializeDevices() {
    mDevices.clear();
    // The request runs on the io scheduler and the rows are added on the main thread; an error is
    // only logged, leaving the form without device rows.
    mGetDevicesSubscription = deviceApi.getDevices()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(devices -> {
              for (Device d : devices) {
                if (!d.isGuest()) {
                  mDevices.add(d);
                  View v = newDeviceView(d);
                  linearLayoutTodo.addView(v);
                }
              }
            }, Timber::e);
  }

  private View newDeviceView(Device d) {
    // Inflating with the parent but without attaching gives correct layout params;
    // initializeDevices attaches the row.
    View view = getActivity().getLayoutInflater().inflate(R.layout.todo_device, linearLayoutTodo, false);
    RoundedImageView photo = (RoundedImageView) view.findViewById(R.id.device_photo);
    // The image arrives later through the callback; a failure only logs, leaving the photo empty.
    imageStore.getDeviceImage(d, new ImageStore.ImageCallback() {
      @Override
      public void success(Bitmap bitmap) {
        photo.setImageBitmap(bitmap);
      }

      @Override
      public void failure() {
        Timber.e("Error occurred loading image.");
      }
    });
    ((TextView) view.findViewById(R.id.device_first_name)).setText(d.getFirstName());
    Switch s = (Switch) view.findViewById(R.id.device_active);
    // The Integer id tag lets copyFormValues find this switch again with findViewWithTag, which
    // compares tags by equals.
    s.setTag(d.getId());
    s.setChecked(hasDevice(d.getId()));
    return view;
  }

  /** Fills the form from the todo being edited. */
  private void populateTodo() {
    taskName.setText(theTodo.getTitle());
    if (!TextUtils.isEmpty(theTodo.getStartTime())) {
      // Expects "HH:mm" as written by copyFormValues; for example "07:30" sets hour 7 and minute
      // 30.
      String[] time = theTodo.getStartTime().split(":");
      tpTime.setHour(Integer.parseInt(time[0]));
      tpTime.setMinute(Integer.parseInt(time[1]));
    }
    boolean repeat = theTodo.getDaysOfWeekArray() != null && !theTodo.getDaysOfWeekArray().isEmpty();
    radioTask.check(repeat ? R.id.repeatTaskRadioButton : R.id.OneTimeTaskRadioButton);
    ShowOneTimeTask(!repeat);
    if (repeat) {
      // Day 1 is the first toggle, as copyFormValues writes them.
      for (int day : theTodo.getDaysOfWeekArray()) {
        ToggleButton btn = (ToggleButton) todoDays.getChildAt(day - 1);
        btn.setChecked(true);
        // setChecked alone does not run the click handler, so setDay is called to give the toggle
        // its checked look.
        setDay(btn);
      }
      edittextDoneTimes.setText(String.valueOf(theTodo.getGoalCount()));
    }
    switchRewards.setChecked(theTodo.getReward() != null && !TextUtils.isEmpty(theTodo.getReward().getMessage()));
    // setChecked does not fire the click listener, so the reward container visibility is synced by
    // hand.
    RewardsOnClick();
    if (switchRewards.isChecked()) {
      rewards_text.setText(theTodo.getReward().getMessage());
    }
  }

  /**
   * Returns false with a toast at the first failed rule. The weekday and done-times rules are
   * checked only while the reward switch is on and repeat is selected; done times must be 1 to 9,
   * so "12" or "0" is rejected.
   */
  private boolean valid() {
    boolean validTask = taskName.testValidity();
    //Validation for rewards
    if (switchRewards.isChecked()) {
      if (TextUtils.isEmpty(rewards_text.getText().toString())) {
        Toast.makeText(getActivity(), R.string.todo_validation_rewards, Toast.LENGTH_LONG).show();
        return false;
      }
      //validate for Everyday setting
      RadioButton everyday = (RadioButton) radioTask.findViewById(R.id.repeatTaskRadioButton);
      if (everyday.isChecked()) {
        if (!isDaysValid()) {
          Toast.makeText(getActivity(), R.string.validation_message_days, Toast.LENGTH_LONG).show();
          return false;
        }
        // testValidity is still called on the done-times field so it can mark its own error, and
        // its result is combined with the name check.
        validTask = validTask && edittextDoneTimes.testValidity();
        if (TextUtils.isEmpty(edittextDoneTimes.getText().toString())) {
          Toast.makeText(getActivity(), R.string.todo_validation_done_times, Toast.LENGTH_LONG).show();
          return false;
        } else {
          int doneTimes = Integer.parseInt(edittextDoneTimes.getText().toString());
          if (doneTimes < 1 || doneTimes > 9) {
            Toast.makeText(getActivity(), R.string.todo_validation_done_times, Toast.LENGTH_LONG).show();
            return false;
          }
        }

      }
    }
    return validTask;
  }

  private boolean isDaysValid() {
    for (int i = 0; i < todoDays.getChildCount(); i++) {
      if (((ToggleButton) todoDays.getChildAt(i)).isChecked()) {
        return true;
      }
    }
    return false;
  }

  /** Copies the form into the todo: name, time, repeat days and times, reward and watches. */
  private void copyFormValues() {
    theTodo.setTitle(taskName.getText().toString());
    // Zero-padded so populateTodo can split it again; hour 7 and minute 5 give "07:05".
    theTodo.setStartTime(String.format("%02d:%02d", tpTime.getHour(), tpTime.getMinute()));
    List<Integer> days = new ArrayList<>();
    // A one-time task, or a repeat task with an empty field, keeps a goal count of 1.
    int goalCount = 1;
    if (radioTask.getCheckedRadioButtonId() == R.id.repeatTaskRadioButton) {
      for (int i = 0; i < todoDays.getChildCount(); i++) {
        if (((ToggleButton) todoDays.getChildAt(i)).isChecked()) {
          // Days are numbered from 1 by child position, so the first toggle gives 1 and the
          // seventh gives 7.
          days.add(i + 1);
        }
      }
      if (!TextUtils.isEmpty(edittextDoneTimes.getText())) {
        goalCount = Integer.parseInt(edittextDoneTimes.getText().toString());
      }
    }
    // A one-time task is stored with an empty list, which populateTodo reads back as one time.
    theTodo.setDaysOfWeekArray(days);
    theTodo.setGoalCount(goalCount);
    if (switchRewards.isChecked()) {
      // An existing Reward is reused so only its message is replaced.
      Reward reward = theTodo.getReward() != null ? theTodo.getReward() : new Reward();
      reward.setMessage(rewards_text.getText().toString());
      theTodo.setReward(reward);
    } else {
      theTodo.setReward(null);
    }
    List<Integer> deviceIds = new ArrayList<>();
    for (Device device : mDevices) {
      // A device whose row is missing or whose switch is off is left out of the id list.
      Switch active = (Switch) linearLayoutTodo.findViewWithTag(device.getId());
      if (active != null && active.isChecked()) {
        deviceIds.add(device.getId());
      }
    }
    theTodo.setDeviceids(deviceIds);
  }

  private boolean hasDevice(final int id) {
    return (theTodo.getDeviceids() != null && theTodo.getDeviceids().contains(id)) || theTodo.getDeviceId() == id;
  }

  private boolean saveOrUpdateTodo() {
    // The form is copied before the connection check, so theTodo is changed even when this returns
    // false.
    copyFormValues();
    if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
        if (theTodo.getId() == null) {
          newTodo(theTodo);
        } else {
          updateTodo(theTodo);
        }
        return true;
    }

    return false;
  }

  private void newTodo(Todo todo) {
    // The host sends it; completion is reported once the server has stored it. Nothing is sent if
    // the fragment is already detached.
    if (mCallback != null) {
      mCallback.onSaveStart(todo);
    }
  }

  private void updateTodo(Todo todo) {
    mCallback.onSaveStart(todo);
  }

  private void showLoading() {
    viewProgressIndicator.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    viewProgressIndicator.setVisibility(View.GONE);
  }

  /**
   * Implemented by the host activity; this fragment itself calls only onSaveStart.
   */
  public interface Callback {
    void onDeleteFailure(Todo todo);

    void onDeleteSuccess(Todo todo);

    void onSaveStart(Todo todo);

    void onSaveFailure(Todo todo, RetrofitError error);

    void onSaveComplete(Todo todo);
  }


  private void updateWeekdays() {
    List<Boolean> weekoptions = new ArrayList<>(7);
    for (int i = 0; i < todoDays.getChildCount(); i++) {
      weekoptions.add(((ToggleButton) todoDays.getChildAt(i)).isChecked());
    }
  }
}
