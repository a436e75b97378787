/*
 * Binding for FotaUpdatingFragment. The constructor looks up the toolbar view in the inflated
 * layout and stores it in the fragment; unbind clears it again.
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
 * Connects FotaUpdatingFragment's toolbar; the layout must contain it.
 */
public class FotaUpdatingFragment_ViewBinding implements Unbinder {
  private FotaUpdatingFragment target;

  @UiThread
  public FotaUpdatingFragment_ViewBinding(FotaUpdatingFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FotaUpdatingFragment target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
