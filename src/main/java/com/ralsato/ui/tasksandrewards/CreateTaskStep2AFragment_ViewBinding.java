/*
 * Connects CreateTaskStep2AFragment to its layout by looking up the two pickers and two labels by
 * id when the fragment calls ButterKnife.bind, and nulls them on unbind. Each lookup fails if the
 * view is missing or has another type.
 */
package com.ralsato.ui.tasksandrewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class CreateTaskStep2AFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by the first unbind; a null value means the binding is used up.
   */
  private CreateTaskStep2AFragment target;

  @UiThread
  public CreateTaskStep2AFragment_ViewBinding(CreateTaskStep2AFragment target, View source) {
    this.target = target;

    target.tpDate = Utils.findRequiredViewAsType(source, R.id.task_datepicker, "field 'tpDate'", DatePicker.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.TextView_Date, "field 'tvDate'", TextView.class);
    target.tpTime = Utils.findRequiredViewAsType(source, R.id.task_timepicker, "field 'tpTime'", TimePicker.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.TextView_Time, "field 'tvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateTaskStep2AFragment target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tpDate = null;
    target.tvDate = null;
    target.tpTime = null;
    target.tvTime = null;
  }
}
