/*
 * Looks up the fragment's toolbar and its two FormEditText password fields when constructed, and
 * nulls all three on unbind().
 */
package com.ralsato.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

/**
 * Binds ChangePasswordFragment's toolbar and both password fields; unbind() drops them.
 */
public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  @UiThread
  public ChangePasswordFragment_ViewBinding(ChangePasswordFragment target, View source) {
    // Stored so unbind() knows which fragment to clear and can detect a repeated call.
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'txtPassword'", FormEditText.class);
    target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'txtConfirmPassword'", FormEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // A second unbind() throws instead of silently nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No listeners were attached, so nulling the three fields is all that is undone; the fragment
    // must not use them afterwards.
    target.mToolbar = null;
    target.txtPassword = null;
    target.txtConfirmPassword = null;
  }
}
