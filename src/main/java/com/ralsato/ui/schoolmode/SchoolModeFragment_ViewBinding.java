/*
 * Connects a SchoolModeFragment's fields and handlers to the views of an inflated layout, and
 * later disconnects them. The constructor looks up each view by id in source and casts it into the
 * matching target field. It also attaches listeners that forward clicks on the delete button and
 * the seven day toggles, and item selections on the type spinner, to methods of the target. Each
 * view that received a listener is also kept in a private field so that unbind can detach it.
 * unbind must be called at most once after the constructor; a second call throws.
 */
package com.ralsato.ui.schoolmode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class SchoolModeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. unbind sets it to null, and that is how a repeated unbind is
   * detected.
   */
  private SchoolModeFragment target;

  /**
   * Delete button, kept only so unbind can remove its click listener.
   */
  private View view2131362545;

  /**
   * Type spinner, kept so unbind can remove its item-selected listener.
   */
  private View view2131362552;

  /**
   * This field and the six below hold the day toggles from Monday through Sunday, in the order
   * they are bound. Each is kept only so unbind can clear its click listener.
   */
  private View view2131362083;

  private View view2131362087;

  private View view2131362088;

  private View view2131362086;

  private View view2131362082;

  private View view2131362084;

  private View view2131362085;

  /**
   * Must run on the UI thread because it touches views and attaches listeners. Every lookup is
   * required: if source lacks one of the ids, or a view has an unexpected type, the call throws
   * with a message naming the field or method from the description string. Views assigned before
   * the failing lookup stay assigned on the target.
   */
  @UiThread
  public SchoolModeFragment_ViewBinding(final SchoolModeFragment target, View source) {
    this.target = target;

    // Scratch holder, reused for each view that needs a listener as well as, or instead of, a
    // field.
    View view;
    target.textSchoolModeName = Utils.findRequiredViewAsType(source, R.id.school_mode_name, "field 'textSchoolModeName'", FormEditText.class);
    target.switchEnabledSchoolMode = Utils.findRequiredViewAsType(source, R.id.school_mode_enabled, "field 'switchEnabledSchoolMode'", Switch.class);
    target.deviceContainer = Utils.findRequiredViewAsType(source, R.id.device_container, "field 'deviceContainer'", LinearLayout.class);
    // The delete button is looked up once as a plain View, so the same instance can be cast into
    // btnDelete and also given a listener.
    view = Utils.findRequiredView(source, R.id.school_mode_delete, "field 'btnDelete' and method 'handleDeleteButton'");
    target.btnDelete = Utils.castView(view, R.id.school_mode_delete, "field 'btnDelete'", Button.class);
    view2131362545 = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // double tap does not call handleDeleteButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleDeleteButton();
      }
    });
    target.tpStartTime = Utils.findRequiredViewAsType(source, R.id.school_mode_start_timepicker, "field 'tpStartTime'", TimePicker.class);
    target.tpEndTime = Utils.findRequiredViewAsType(source, R.id.school_mode_end_timepicker, "field 'tpEndTime'", TimePicker.class);
    target.schoolModeDays = Utils.findRequiredViewAsType(source, R.id.school_mode_days, "field 'schoolModeDays'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.school_mode_type, "field 'spinnerSchoolModeType' and method 'handleSchoolModeTypeSelected'");
    target.spinnerSchoolModeType = Utils.castView(view, R.id.school_mode_type, "field 'spinnerSchoolModeType'", Spinner.class);
    view2131362552 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.handleSchoolModeTypeSelected(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The seven day toggles have no fields. They are bound only for their clicks, and every one of
    // them calls setDay.
    view = Utils.findRequiredView(source, R.id.btn_monday, "method 'setDay'");
    view2131362083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam casts the clicked view to ToggleButton for setDay's parameter, and throws an
        // exception naming doClick and setDay if the view is another type. setDay therefore
        // receives the exact toggle that was tapped, which lets one method serve every weekday.
        target.setDay(Utils.<ToggleButton>castParam(clicked, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tuesday, "method 'setDay'");
    view2131362087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setDay(Utils.<ToggleButton>castParam(clicked, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wednesday, "method 'setDay'");
    view2131362088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setDay(Utils.<ToggleButton>castParam(clicked, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_thursday, "method 'setDay'");
    view2131362086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setDay(Utils.<ToggleButton>castParam(clicked, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_friday, "method 'setDay'");
    view2131362082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setDay(Utils.<ToggleButton>castParam(clicked, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_saturday, "method 'setDay'");
    view2131362084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setDay(Utils.<ToggleButton>castParam(clicked, "doClick", 0, "setDay", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sunday, "method 'setDay'");
    view2131362085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.setDay(Utils.<ToggleButton>castParam(clicked, "doClick", 0, "setDay", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SchoolModeFragment target = this.target;
    // The target reference is the only record of a live binding, so a second unbind fails here
    // instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields stops it from holding on to views after they are gone.
    target.textSchoolModeName = null;
    target.switchEnabledSchoolMode = null;
    target.deviceContainer = null;
    target.btnDelete = null;
    target.tpStartTime = null;
    target.tpEndTime = null;
    target.schoolModeDays = null;
    target.spinnerSchoolModeType = null;
    target.toolbar = null;

    // Each listener captures target, so it is removed here. A view that outlives the binding would
    // otherwise keep the fragment reachable and still forward events to it.
    view2131362545.setOnClickListener(null);
    view2131362545 = null;
    ((AdapterView<?>) view2131362552).setOnItemSelectedListener(null);
    view2131362552 = null;
    view2131362083.setOnClickListener(null);
    view2131362083 = null;
    view2131362087.setOnClickListener(null);
    view2131362087 = null;
    view2131362088.setOnClickListener(null);
    view2131362088 = null;
    view2131362086.setOnClickListener(null);
    view2131362086 = null;
    view2131362082.setOnClickListener(null);
    view2131362082 = null;
    view2131362084.setOnClickListener(null);
    view2131362084 = null;
    view2131362085.setOnClickListener(null);
    view2131362085 = null;
  }
}
