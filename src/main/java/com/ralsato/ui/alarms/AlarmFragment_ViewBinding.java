/*
 * Connects an AlarmFragment's fields and event handlers to the views found under a source view,
 * and removes those connections again in unbind. The constructor looks up each view by id and
 * assigns it to the matching fragment field. The delete button, the alarm-type spinner and the
 * seven day buttons also get listeners that call back into the fragment, and those views are kept
 * in this object's own fields. unbind clears the fragment's fields, detaches every listener and
 * drops the fragment reference, so it can run only once per binding.
 */
package com.ralsato.ui.alarms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class AlarmFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected and rejected.
   */
  private AlarmFragment target;

  /**
   * This and the other View fields below hold only the views that received a listener, so unbind
   * can detach exactly those listeners later.
   */
  private View deleteButtonView;

  private View alarmTypeSpinnerView;

  private View mondayView;

  private View tuesdayView;

  private View wednesdayView;

  private View thursdayView;

  private View fridayView;

  private View saturdayView;

  private View sundayView;

  @UiThread
  public AlarmFragment_ViewBinding(final AlarmFragment target, View source) {
    this.target = target;

    View view;
    target.textAlarmName = Utils.findRequiredViewAsType(source, R.id.alarm_name, "field 'textAlarmName'", FormEditText.class);
    target.switchEnabledAlarm = Utils.findRequiredViewAsType(source, R.id.alarm_enabled, "field 'switchEnabledAlarm'", Switch.class);
    target.deviceContainer = Utils.findRequiredViewAsType(source, R.id.device_container, "field 'deviceContainer'", LinearLayout.class);
    // The delete view is fetched once as a plain View so the same reference can be cast for the
    // btnDelete field and also kept for detaching its listener in unbind.
    view = Utils.findRequiredView(source, R.id.alarm_delete, "field 'btnDelete' and method 'handleDeleteButton'");
    target.btnDelete = Utils.castView(view, R.id.alarm_delete, "field 'btnDelete'", Button.class);
    deleteButtonView = view;
    // ButterKnife's debouncing listener ignores clicks that follow too closely after one it has
    // just handled, so a quick double tap does not call handleDeleteButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleDeleteButton();
      }
    });
    target.tpTime = Utils.findRequiredViewAsType(source, R.id.alarm_timepicker, "field 'tpTime'", TimePicker.class);
    target.alarmDays = Utils.findRequiredViewAsType(source, R.id.alarm_days, "field 'alarmDays'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.alarm_type, "field 'spinnerAlarmType' and method 'handleAlarmTypeSelected'");
    target.spinnerAlarmType = Utils.castView(view, R.id.alarm_type, "field 'spinnerAlarmType'", Spinner.class);
    alarmTypeSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.handleAlarmTypeSelected(p2);
      }

      // Clearing the selection triggers no callback into the fragment.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // This is the only optional lookup here. If the layout has no view with this id,
    // TextView_Title stays null, so fragment code must check it before use.
    target.TextView_Title = Utils.findOptionalViewAsType(source, R.id.TextView_Title, "field 'TextView_Title'", TextView.class);
    // All seven day buttons route to the same setDay method, which receives the clicked view cast
    // to ToggleButton. setDay must therefore tell the days apart from the view it is given, and
    // castParam throws if a bound day view is not a ToggleButton.
    view = Utils.findRequiredView(source, R.id.btn_monday, "method 'setDay'");
    mondayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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
    // The target is copied to a local and the field is cleared before any other work. A repeated
    // unbind therefore hits the IllegalStateException instead of clearing views twice.
    AlarmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textAlarmName = null;
    target.switchEnabledAlarm = null;
    target.deviceContainer = null;
    target.btnDelete = null;
    target.tpTime = null;
    target.alarmDays = null;
    target.spinnerAlarmType = null;
    target.toolbar = null;
    target.TextView_Title = null;

    // Removing each listener breaks the link from the views to the anonymous classes that
    // reference the fragment. Nulling the field afterwards drops this object's own hold on the
    // view.
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    ((AdapterView<?>) alarmTypeSpinnerView).setOnItemSelectedListener(null);
    alarmTypeSpinnerView = null;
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
