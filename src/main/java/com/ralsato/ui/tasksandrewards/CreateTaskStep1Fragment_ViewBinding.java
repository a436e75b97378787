/*
 * Connects CreateTaskStep1Fragment to its inflated layout by looking up five views by id and
 * storing them in the fragment's fields, then nulls them again on unbind. ButterKnife.bind in the
 * fragment builds this object; each lookup fails if the view is missing or has another type.
 */
package com.ralsato.ui.tasksandrewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class CreateTaskStep1Fragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the fields; set to null by the first unbind.
   */
  private CreateTaskStep1Fragment target;

  @UiThread
  public CreateTaskStep1Fragment_ViewBinding(CreateTaskStep1Fragment target, View source) {
    this.target = target;

    target.mTask_Icon_1 = Utils.findRequiredViewAsType(source, R.id.Task_Icon_1, "field 'mTask_Icon_1'", ImageButton.class);
    target.mTask_Icon_2 = Utils.findRequiredViewAsType(source, R.id.Task_Icon_2, "field 'mTask_Icon_2'", ImageButton.class);
    target.mTask_Icon_3 = Utils.findRequiredViewAsType(source, R.id.Task_Icon_3, "field 'mTask_Icon_3'", ImageButton.class);
    target.taskNameDescription = Utils.findRequiredViewAsType(source, R.id.Edit_Task_Name_Description, "field 'taskNameDescription'", FormEditText.class);
    target.tvNameLength = Utils.findRequiredViewAsType(source, R.id.TextView_Name_length, "field 'tvNameLength'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateTaskStep1Fragment target = this.target;
    // A second unbind throws because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTask_Icon_1 = null;
    target.mTask_Icon_2 = null;
    target.mTask_Icon_3 = null;
    target.taskNameDescription = null;
    target.tvNameLength = null;
  }
}
