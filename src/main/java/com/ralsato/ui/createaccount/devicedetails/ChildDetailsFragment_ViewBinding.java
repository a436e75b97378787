/*
 * Binds ChildDetailsFragment's name fields, gender radio group and Next button by id, and clears
 * them on unbind. The three form views are required and binding throws if one is missing or has
 * the wrong type. The Next button is optional and is set to null when the layout lacks it. A
 * second unbind throws IllegalStateException.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class ChildDetailsFragment_ViewBinding implements Unbinder {
  private ChildDetailsFragment target;

  @UiThread
  public ChildDetailsFragment_ViewBinding(ChildDetailsFragment target, View source) {
    this.target = target;

    target.firstNameEt = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'firstNameEt'", FormEditText.class);
    target.lastNameEt = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastNameEt'", FormEditText.class);
    target.radioGender = Utils.findRequiredViewAsType(source, R.id.gender_radio, "field 'radioGender'", RadioGroup.class);
    // Optional lookup: a layout without NextButton leaves mNextButton null instead of failing the
    // bind.
    target.mNextButton = Utils.findOptionalViewAsType(source, R.id.NextButton, "field 'mNextButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildDetailsFragment target = this.target;
    // The target was nulled by the first call, so calling unbind again fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameEt = null;
    target.lastNameEt = null;
    target.radioGender = null;
    target.mNextButton = null;
  }
}
