/*
 * Binds the views of LoginActivity's layout to its annotated fields and routes the three button
 * clicks to its handler methods. The constructor looks up every view under the given root and
 * keeps the clicked views. unbind() clears the fields and the click listeners, and it may run only
 * once.
 */
package com.ralsato.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

/**
 * Binds the sign-in form and routes the sign-in, forgot password and create account clicks.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewButtonSignIn;

  private View viewForgotPassword;

  private View viewCreateAccount;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set.
    // LoginActivity.onCreate sets it before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or its view has another class, and it
    // names the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loginMessage = Utils.findRequiredViewAsType(source, R.id.login_message, "field 'loginMessage'", TextView.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'emailEt'", FormEditText.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEt'", FormEditText.class);
    // The sign-in button is both a field and a click target. It is found once, cast, and kept in
    // viewButtonSignIn for unbind.
    view = Utils.findRequiredView(source, R.id.button_sign_in, "field 'signInButton' and method 'onSignIn'");
    target.signInButton = Utils.castView(view, R.id.button_sign_in, "field 'signInButton'", Button.class);
    viewButtonSignIn = view;
    // DebouncingOnClickListener drops clicks that come in quick succession. A double tap therefore
    // calls onSignIn only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'onForgotPassword'");
    viewForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_account, "method 'onCreateAccount'");
    viewCreateAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateAccount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Throws on a second call, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.loginMessage = null;
    target.emailEt = null;
    target.passwordEt = null;
    target.signInButton = null;

    // Removes the listeners as well as the references, so the views no longer hold the activity
    // through the anonymous listeners.
    viewButtonSignIn.setOnClickListener(null);
    viewButtonSignIn = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewCreateAccount.setOnClickListener(null);
    viewCreateAccount = null;
  }
}
