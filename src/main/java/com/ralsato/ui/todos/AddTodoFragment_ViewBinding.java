/*
 * Binds the views of AddTodoFragment's inflated layout into its @BindView fields and wires the
 * click handlers: the reward switch, the repeat and one-time radio buttons, and the seven weekday
 * toggles, which all call setDay with the tapped toggle. The constructor needs the fully inflated
 * layout, because every lookup is required. unbind clears the fields and listeners and may run
 * only once.
 */
package com.ralsato.ui.todos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class AddTodoFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind uses that to reject a second call.
   */
  private AddTodoFragment target;

  /**
   * These views are kept only so unbind can remove the listeners set on them.
   */
  private View switchRewardsView;

  private View repeatTaskView;

  private View oneTimeTaskView;

  private View mondayView;

  private View tuesdayView;

  private View wednesdayView;

  private View thursdayView;

  private View fridayView;

  private View saturdayView;

  private View sundayView;

  @UiThread
  public AddTodoFragment_ViewBinding(final AddTodoFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type throws, and the quoted text names the field in the
    // error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.taskName = Utils.findRequiredViewAsType(source, R.id.todo_name, "field 'taskName'", FormEditText.class);
    target.tpTime = Utils.findRequiredViewAsType(source, R.id.todo_timepicker, "field 'tpTime'", TimePicker.class);
    target.radioTask = Utils.findRequiredViewAsType(source, R.id.todoRadioGroup, "field 'radioTask'", RadioGroup.class);
    target.linearLayoutOneTimeTask = Utils.findRequiredViewAsType(source, R.id.layoutOneTimeTask, "field 'linearLayoutOneTimeTask'", LinearLayout.class);
    target.linearLayoutRepeatTask = Utils.findRequiredViewAsType(source, R.id.layoutRepeatTask, "field 'linearLayoutRepeatTask'", LinearLayout.class);
    target.todoDays = Utils.findRequiredViewAsType(source, R.id.todo_days, "field 'todoDays'", LinearLayout.class);
    target.layout_rewards_container = Utils.findRequiredViewAsType(source, R.id.layout_rewards_container, "field 'layout_rewards_container'", LinearLayout.class);
    target.edittextDoneTimes = Utils.findRequiredViewAsType(source, R.id.edittextDoneTimes, "field 'edittextDoneTimes'", FormEditText.class);
    // The switch is both a field and a click target, so one lookup serves both and the description
    // names both.
    view = Utils.findRequiredView(source, R.id.todo_rewards_enabled, "field 'switchRewards' and method 'RewardsOnClick'");
    target.switchRewards = Utils.castView(view, R.id.todo_rewards_enabled, "field 'switchRewards'", Switch.class);
    switchRewardsView = view;
    // Clicks are debounced, so a quick double tap runs RewardsOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.RewardsOnClick();
      }
    });
    target.rewards_text = Utils.findRequiredViewAsType(source, R.id.rewards_text, "field 'rewards_text'", EditText.class);
    target.layoutDoneTimes = Utils.findRequiredViewAsType(source, R.id.layoutDoneTimes, "field 'layoutDoneTimes'", RelativeLayout.class);
    target.linearLayoutTodo = Utils.findRequiredViewAsType(source, R.id.todo_container, "field 'linearLayoutTodo'", LinearLayout.class);
    target.switchActive = Utils.findRequiredViewAsType(source, R.id.todo_active, "field 'switchActive'", Switch.class);
    // Bound as a plain View, so no type cast is checked.
    target.viewProgressIndicator = Utils.findRequiredView(source, R.id.rl_progress, "field 'viewProgressIndicator'");
    view = Utils.findRequiredView(source, R.id.repeatTaskRadioButton, "method 'RepeatTaskClick'");
    repeatTaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.RepeatTaskClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.OneTimeTaskRadioButton, "method 'OneTimeTaskClick'");
    oneTimeTaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OneTimeTaskClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_monday, "method 'setDay'");
    mondayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked view into a ToggleButton and names doClick and setDay in the
        // error if it is another type; since each listener passes its own view, setDay receives
        // the tapped toggle.
        target.setDay(Utils.<ToggleButton>castParam(p0, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tuesday, "method 'setDay'");
    tuesdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDay(Utils.<ToggleButton>castParam(p0, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wednesday, "method 'setDay'");
    wednesdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDay(Utils.<ToggleButton>castParam(p0, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_thursday, "method 'setDay'");
    thursdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDay(Utils.<ToggleButton>castParam(p0, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_friday, "method 'setDay'");
    fridayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDay(Utils.<ToggleButton>castParam(p0, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_saturday, "method 'setDay'");
    saturdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDay(Utils.<ToggleButton>castParam(p0, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sunday, "method 'setDay'");
    sundayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDay(Utils.<ToggleButton>castParam(p0, "doClick", 0, "setDay", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddTodoFragment target = this.target;
    // A second unbind fails instead of clearing an already cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views of a layout that is gone.
    target.toolbar = null;
    target.taskName = null;
    target.tpTime = null;
    target.radioTask = null;
    target.linearLayoutOneTimeTask = null;
    target.linearLayoutRepeatTask = null;
    target.todoDays = null;
    target.layout_rewards_container = null;
    target.edittextDoneTimes = null;
    target.switchRewards = null;
    target.rewards_text = null;
    target.layoutDoneTimes = null;
    target.linearLayoutTodo = null;
    target.switchActive = null;
    target.viewProgressIndicator = null;

    // Each listener is removed before its view reference is dropped, so the views no longer call
    // into the fragment.
    switchRewardsView.setOnClickListener(null);
    switchRewardsView = null;
    repeatTaskView.setOnClickListener(null);
    repeatTaskView = null;
    oneTimeTaskView.setOnClickListener(null);
    oneTimeTaskView = null;
    mondayView.setOnClickListener(null);
    mondayView = null;
    tuesdayView.setOnClickListener(null);
    tuesdayView = null;
    wednesdayView.setOnClickListener(null);
    wednesdayView = null;
    thursdayView.setOnClickListener(null);
    thursdayView = null;
    fridayView.setOnClickListener(null);
    fridayView = null;
    saturdayView.setOnClickListener(null);
    saturdayView = null;
    sundayView.setOnClickListener(null);
    sundayView = null;
  }
}
