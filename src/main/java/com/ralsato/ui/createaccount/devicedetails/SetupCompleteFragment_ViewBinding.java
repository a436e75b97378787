/*
 * Fills the setup-complete fragment's progress bar and start button, both as required lookups, and
 * nulls them on unbind. unbind may run once; a second call throws IllegalStateException.
 */
package com.ralsato.ui.createaccount.devicedetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class SetupCompleteFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind so a repeated call is detected.
   */
  private SetupCompleteFragment target;

  @UiThread
  public SetupCompleteFragment_ViewBinding(SetupCompleteFragment target, View source) {
    this.target = target;

    target.mProgessBar = Utils.findRequiredViewAsType(source, R.id.activity_spinner, "field 'mProgessBar'", ProgressBar.class);
    target.mButtonStartUsing = Utils.findRequiredViewAsType(source, R.id.button_StartUsing, "field 'mButtonStartUsing'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupCompleteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a second unbind fails fast.
    this.target = null;

    target.mProgessBar = null;
    target.mButtonStartUsing = null;
  }
}
