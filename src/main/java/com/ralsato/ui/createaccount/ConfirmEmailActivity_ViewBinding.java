/*
 * Connects the resend_email view's clicks to resendConfirmationEmail and removes that connection
 * on unbind. The one-argument constructor uses the window's decor view as the search root.
 * findRequiredView throws if the view is missing, so a layout without the button fails at bind
 * time. DebouncingOnClickListener drops rapid repeat clicks, so a double tap sends one request.
 */
package com.ralsato.ui.createaccount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

/**
 * A class file for com.ralsato.ui.createaccount.ConfirmEmailActivity
 */
public class ConfirmEmailActivity_ViewBinding implements Unbinder {
  private ConfirmEmailActivity target;

  private View view2131362517;

  @UiThread
  public ConfirmEmailActivity_ViewBinding(ConfirmEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmEmailActivity_ViewBinding(final ConfirmEmailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.resend_email, "method 'resendConfirmationEmail'");
    view2131362517 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resendConfirmationEmail(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmEmailActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listener drops its reference to the activity, so the view no longer keeps the
    // activity alive.
    view2131362517.setOnClickListener(null);
    view2131362517 = null;
  }
}
