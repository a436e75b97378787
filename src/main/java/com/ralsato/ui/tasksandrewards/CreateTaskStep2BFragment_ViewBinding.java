/*
 * Connects CreateTaskStep2BFragment to its layout. It looks up five typed views by id and gives
 * each of the seven day buttons a debouncing click listener, which casts the clicked view to
 * ToggleButton and calls setDay. The day views are kept in fields only so that unbind can remove
 * their listeners. unbind nulls the fragment's fields and these references, and it may run only
 * once. ButterKnife.bind in onCreateView builds this object.
 */
package com.ralsato.ui.tasksandrewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class CreateTaskStep2BFragment_ViewBinding implements Unbinder {
  /**
   * Receives the bound views and the forwarded clicks; set to null by unbind.
   */
  private CreateTaskStep2BFragment target;

  /**
   * Kept so unbind can remove this button's click listener; the other six day fields serve the
   * same purpose.
   */
  private View mondayView;
  private View tuesdayView;
  private View wednesdayView;
  private View thursdayView;
  private View fridayView;
  private View saturdayView;
  private View sundayView;

  @UiThread
  public CreateTaskStep2BFragment_ViewBinding(final CreateTaskStep2BFragment target, View source) {
    this.target = target;

    // Reused for each day lookup, then stored in that day's own field.
    View view;
    target.taskDays = Utils.findRequiredViewAsType(source, R.id.LayoutTaskDays, "field 'taskDays'", LinearLayout.class);
    target.etNumberOfWeeksToRepeat = Utils.findRequiredViewAsType(source, R.id.EditText_NumberOfWeeksToRepeat, "field 'etNumberOfWeeksToRepeat'", EditText.class);
    target.tpTime = Utils.findRequiredViewAsType(source, R.id.task_timepicker, "field 'tpTime'", TimePicker.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.TextView_Time, "field 'tvTime'", TextView.class);
    target.buttonNext = Utils.findRequiredViewAsType(source, R.id.button_Next, "field 'buttonNext'", Button.class);
    // The lookup description names setDay, so an error for a missing view points to the method
    // that needed it.
    view = Utils.findRequiredView(source, R.id.btn_monday, "method 'setDay'");
    mondayView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a rapid double
    // tap reaches setDay only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to ToggleButton and fails with a message naming doClick
        // and setDay if it has another type.
        target.setDay(Utils.<ToggleButton>castParam(p0, "doClick", 0, "setDay", 0));
      }
    });
    // The same wiring repeats for each remaining day; every listener calls the same setDay, which
    // tells the days apart only by the toggle passed in.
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
    CreateTaskStep2BFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields keeps the fragment from holding views of a layout that is being torn
    // down.
    target.taskDays = null;
    target.etNumberOfWeeksToRepeat = null;
    target.tpTime = null;
    target.tvTime = null;
    target.buttonNext = null;

    // Each listener is removed before its reference is dropped, so the day buttons stop calling
    // into the fragment.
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
