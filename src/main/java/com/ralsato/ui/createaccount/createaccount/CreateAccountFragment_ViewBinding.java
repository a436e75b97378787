/*
 * Connects CreateAccountFragment's bound fields and its onNext click handler to views in the
 * inflated layout, and clears them again in unbind. The constructor must be given the fragment's
 * root view, and unbind may be called only once.
 */
package com.ralsato.ui.createaccount.createaccount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class CreateAccountFragment_ViewBinding implements Unbinder {
  private CreateAccountFragment target;

  private View buttonNextView;

  @UiThread
  public CreateAccountFragment_ViewBinding(final CreateAccountFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type, so a layout mismatch surfaces at bind time.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.firstNameEt = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'firstNameEt'", FormEditText.class);
    target.lastNameEt = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastNameEt'", FormEditText.class);
    target.emailAddressEt = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'emailAddressEt'", FormEditText.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEt'", FormEditText.class);
    target.confirmPasswordEt = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPasswordEt'", FormEditText.class);
    view = Utils.findRequiredView(source, R.id.button_next, "field 'mNextButton' and method 'onNext'");
    target.mNextButton = Utils.castView(view, R.id.button_next, "field 'mNextButton'", Button.class);
    // Kept so unbind can detach the click listener after the fragment's button field has been
    // cleared.
    buttonNextView = view;
    // The debouncing listener drops a click that arrives right after another, so a quick double
    // tap calls onNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateAccountFragment target = this.target;
    // A second call throws because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.firstNameEt = null;
    target.lastNameEt = null;
    target.emailAddressEt = null;
    target.passwordEt = null;
    target.confirmPasswordEt = null;
    target.mNextButton = null;

    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
  }
}
