/*
 * Binds the child profile edit screen's views into fields of a ChildProfileEditFragment and later
 * clears them. The constructor looks up each view by id inside the given source view and assigns
 * it to the matching field. unbind nulls those same fields. The constructor must run before
 * unbind, and unbind may run only once.
 */
package com.ralsato.ui.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;
import com.ralsato.ui.view.ImageChooser;

public class ChildProfileEditFragment_ViewBinding implements Unbinder {
  private ChildProfileEditFragment target;

  @UiThread
  public ChildProfileEditFragment_ViewBinding(ChildProfileEditFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or if the view is not of the
    // given class. The quoted field name is only used to make that error message readable.
    target.imageChooser = Utils.findRequiredViewAsType(source, R.id.profile_picker, "field 'imageChooser'", ImageChooser.class);
    target.txtInputFirstName = Utils.findRequiredViewAsType(source, R.id.input_layout_first_name, "field 'txtInputFirstName'", TextInputLayout.class);
    target.txtInputLastName = Utils.findRequiredViewAsType(source, R.id.input_layout_last_name, "field 'txtInputLastName'", TextInputLayout.class);
    target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'txtFirstName'", EditText.class);
    target.txtLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'txtLastName'", EditText.class);
    target.radioGender = Utils.findRequiredViewAsType(source, R.id.gender_radio, "field 'radioGender'", RadioGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // This is the one optional lookup. If R.id.TextView_Title is absent from the layout,
    // txtChildTitle becomes null instead of failing, so fragment code must null-check it.
    target.txtChildTitle = Utils.findOptionalViewAsType(source, R.id.TextView_Title, "field 'txtChildTitle'", TextView.class);
    target.activitySpinner = Utils.findRequiredViewAsType(source, R.id.activity_spinner, "field 'activitySpinner'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildProfileEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind call hit the exception above instead of
    // clearing the fields again.
    this.target = null;

    target.imageChooser = null;
    target.txtInputFirstName = null;
    target.txtInputLastName = null;
    target.txtFirstName = null;
    target.txtLastName = null;
    target.radioGender = null;
    target.toolbar = null;
    target.txtChildTitle = null;
    target.activitySpinner = null;
  }
}
