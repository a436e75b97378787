/*
 * Binds FotaFailedFragment's toolbar field to its layout and sends debounced clicks on ok_btn to
 * onOkClicked. unbind undoes both, and it nulls target before clearing the rest, so it succeeds
 * only once.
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

public class FotaFailedFragment_ViewBinding implements Unbinder {
  private FotaFailedFragment target;

  private View view2131362459;

  @UiThread
  public FotaFailedFragment_ViewBinding(final FotaFailedFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no toolbar view of type Toolbar, naming the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.ok_btn, "method 'onOkClicked'");
    view2131362459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FotaFailedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    // Detaching the listener stops a late click from reaching an unbound fragment.
    view2131362459.setOnClickListener(null);
    view2131362459 = null;
  }
}
