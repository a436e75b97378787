/*
 * Binds and unbinds FotaInitiatingFragment's toolbar field. The constructor takes the toolbar from
 * the inflated view; unbind clears the field and drops the target, and can run only once.
 */
package com.ralsato.ui.fota;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

/**
 * Connects FotaInitiatingFragment's toolbar; the layout must contain it.
 */
public class FotaInitiatingFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as already cleared.
   */
  private FotaInitiatingFragment target;

  @UiThread
  public FotaInitiatingFragment_ViewBinding(FotaInitiatingFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks a Toolbar with this id.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FotaInitiatingFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field stops the fragment from holding on to the old view.
    target.toolbar = null;
  }
}
