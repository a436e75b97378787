/*
 * Binds FotaLowBatteryFragment's toolbar field and wires ok_btn to onOkButtonClick through a
 * debouncing listener. unbind clears the field and the listener, and it throws if the bindings
 * were already cleared.
 */
package com.ralsato.ui.fota;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class FotaLowBatteryFragment_ViewBinding implements Unbinder {
  private FotaLowBatteryFragment target;

  private View view2131362459;

  @UiThread
  public FotaLowBatteryFragment_ViewBinding(final FotaLowBatteryFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // ok_btn is required, so a layout without it fails at binding time rather than at click time.
    view = Utils.findRequiredView(source, R.id.ok_btn, "method 'onOkButtonClick'");
    view2131362459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FotaLowBatteryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    view2131362459.setOnClickListener(null);
    view2131362459 = null;
  }
}
