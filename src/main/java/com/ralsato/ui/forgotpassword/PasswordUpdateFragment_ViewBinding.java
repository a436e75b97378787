/*
 * ButterKnife binding for PasswordUpdateFragment that only sends submit-button clicks to
 * onUpdatePassword and keeps the button so unbind can remove the listener.
 */
package com.ralsato.ui.forgotpassword;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class PasswordUpdateFragment_ViewBinding implements Unbinder {
  private PasswordUpdateFragment target;

  private View viewSubmitUpdatePassword;

  @UiThread
  public PasswordUpdateFragment_ViewBinding(final PasswordUpdateFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no submit_update_password view, naming onUpdatePassword in the
    // message.
    view = Utils.findRequiredView(source, R.id.submit_update_password, "method 'onUpdatePassword'");
    viewSubmitUpdatePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onUpdatePassword(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    viewSubmitUpdatePassword.setOnClickListener(null);
    viewSubmitUpdatePassword = null;
  }
}
