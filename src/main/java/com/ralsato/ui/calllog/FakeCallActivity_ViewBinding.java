/*
 * Binds the call screen's timer text, device name and picture views, either from the window's
 * decor view or from a given view, and clears them on unbind. Every lookup is required, so a
 * layout missing any of these ids throws during binding.
 */
package com.ralsato.ui.calllog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class FakeCallActivity_ViewBinding implements Unbinder {
  private FakeCallActivity target;

  @UiThread
  public FakeCallActivity_ViewBinding(FakeCallActivity target) {
    // The single-argument form searches the whole window, so setContentView must run first, as
    // FakeCallActivity.onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FakeCallActivity_ViewBinding(FakeCallActivity target, View source) {
    this.target = target;

    target.TextView_Timer_Call = Utils.findRequiredViewAsType(source, R.id.TextView_Timer_Call, "field 'TextView_Timer_Call'", TextView.class);
    target.Textview_device_name = Utils.findRequiredViewAsType(source, R.id.Textview_device_name, "field 'Textview_device_name'", TextView.class);
    target.ImageView_Watch = Utils.findRequiredViewAsType(source, R.id.ImageView_Watch, "field 'ImageView_Watch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeCallActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.TextView_Timer_Call = null;
    target.Textview_device_name = null;
    target.ImageView_Watch = null;
  }
}
