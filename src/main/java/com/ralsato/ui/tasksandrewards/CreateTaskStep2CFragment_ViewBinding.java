/*
 * Connects the four views a CreateTaskStep2CFragment uses to the matching views in its inflated
 * layout, and sets those fields back to null on unbind.
 */
package com.ralsato.ui.tasksandrewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class CreateTaskStep2CFragment_ViewBinding implements Unbinder {
  private CreateTaskStep2CFragment target;

  /**
   * Each lookup throws if its id is missing from source or the view is of another type, so on
   * return all four fields are set.
   */
  @UiThread
  public CreateTaskStep2CFragment_ViewBinding(CreateTaskStep2CFragment target, View source) {
    this.target = target;

    target.taskRadioGroup = Utils.findRequiredViewAsType(source, R.id.taskRadioGroup, "field 'taskRadioGroup'", RadioGroup.class);
    target.EditTextNumberOfWeeks = Utils.findRequiredViewAsType(source, R.id.EditText_NumberOfWeeks, "field 'EditTextNumberOfWeeks'", EditText.class);
    target.EditTextNumberOfOccurrences = Utils.findRequiredViewAsType(source, R.id.EditText_NumberOfOccurrences, "field 'EditTextNumberOfOccurrences'", EditText.class);
    target.buttonNext = Utils.findRequiredViewAsType(source, R.id.button_Next, "field 'buttonNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateTaskStep2CFragment target = this.target;
    // Clearing target before the fields means a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskRadioGroup = null;
    target.EditTextNumberOfWeeks = null;
    target.EditTextNumberOfOccurrences = null;
    target.buttonNext = null;
  }
}
