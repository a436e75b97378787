/*
 * Binds the toolbar view of AddTaskAndRewardActivity into its toolbar field and clears that field
 * again on unbind.
 */
package com.ralsato.ui.tasksandrewards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class AddTaskAndRewardActivity_ViewBinding implements Unbinder {
  private AddTaskAndRewardActivity target;

  @UiThread
  public AddTaskAndRewardActivity_ViewBinding(AddTaskAndRewardActivity target) {
    // Uses the window's decor view as the root, so the toolbar is searched for in the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddTaskAndRewardActivity_ViewBinding(AddTaskAndRewardActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddTaskAndRewardActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
