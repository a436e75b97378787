/*
 * Connects ForgotPasswordFragment to its layout for ButterKnife. The constructor finds the email
 * field and submit button, stores them in the fragment's fields and sends button clicks to
 * onResetPassword; unbind nulls those fields and removes the listener.
 */
package com.ralsato.ui.forgotpassword;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  private View viewSubmitResetPassword;

  @UiThread
  public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the layout lacks the id, naming the field in the message.
    target.reset_email_address = Utils.findRequiredViewAsType(source, R.id.reset_email_address, "field 'reset_email_address'", FormEditText.class);
    view = Utils.findRequiredView(source, R.id.submit_reset_password, "field 'btnSubmitResetPassword' and method 'onResetPassword'");
    target.btnSubmitResetPassword = Utils.castView(view, R.id.submit_reset_password, "field 'btnSubmitResetPassword'", Button.class);
    viewSubmitResetPassword = view;
    // DebouncingOnClickListener drops rapid repeated clicks, which limits duplicate reset
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onResetPassword(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    // target is nulled after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reset_email_address = null;
    target.btnSubmitResetPassword = null;

    viewSubmitResetPassword.setOnClickListener(null);
    viewSubmitResetPassword = null;
  }
}
