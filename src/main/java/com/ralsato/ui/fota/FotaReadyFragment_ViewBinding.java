/*
 * Binds FotaReadyFragment's text and toolbar fields and wires two buttons, fota_ready_btn to
 * onReady and fota_cancel_btn to onCancel, each through a debouncing listener. The two button
 * views are kept in fields so unbind can detach their listeners after it clears the fragment's
 * fields. A second unbind throws.
 */
package com.ralsato.ui.fota;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class FotaReadyFragment_ViewBinding implements Unbinder {
  private FotaReadyFragment target;

  private View view2131362256;

  private View view2131362254;

  @UiThread
  public FotaReadyFragment_ViewBinding(final FotaReadyFragment target, View source) {
    this.target = target;

    View view;
    // Both views must exist in the layout with these types, or binding throws with the missing
    // field's name.
    target.txtFotaReadyText1 = Utils.findRequiredViewAsType(source, R.id.fota_ready_text1, "field 'txtFotaReadyText1'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.fota_ready_btn, "method 'onReady'");
    view2131362256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReady();
      }
    });
    view = Utils.findRequiredView(source, R.id.fota_cancel_btn, "method 'onCancel'");
    view2131362254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FotaReadyFragment target = this.target;
    // target is nulled first, which is what makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtFotaReadyText1 = null;
    target.toolbar = null;

    view2131362256.setOnClickListener(null);
    view2131362256 = null;
    view2131362254.setOnClickListener(null);
    view2131362254 = null;
  }
}
