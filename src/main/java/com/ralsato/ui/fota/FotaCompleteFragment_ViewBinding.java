/*
 * Binds FotaCompleteFragment's toolbar field and routes clicks on the OK button to onOkay through
 * a debouncing listener. unbind clears both and throws if it is called a second time.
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

public class FotaCompleteFragment_ViewBinding implements Unbinder {
  private FotaCompleteFragment target;

  private View view2131362255;

  @UiThread
  public FotaCompleteFragment_ViewBinding(final FotaCompleteFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.fota_complete_ok_btn, "method 'onOkay'");
    // Held only so unbind can detach the click listener.
    view2131362255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkay();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FotaCompleteFragment target = this.target;
    // target is nulled by the first unbind, which makes any later call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    view2131362255.setOnClickListener(null);
    view2131362255 = null;
  }
}
