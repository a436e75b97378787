/*
 * Binds the fragment's list, empty text, spinner and optional toolbar from the view inflated in
 * CallLogFragment.onCreateView, and clears them on unbind. The toolbar uses the optional lookup,
 * so a layout without one leaves it null, while the other three throw when absent.
 */
package com.ralsato.ui.calllog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class CallLogFragment_ViewBinding implements Unbinder {
  private CallLogFragment target;

  @UiThread
  public CallLogFragment_ViewBinding(CallLogFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.call_log_list, "field 'listView'", ListView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.activity_spinner, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLogFragment target = this.target;
    // Guards against a second unbind; target is nulled first, and the fragment's fields are
    // cleared through the local copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
    target.empty = null;
    target.progressBar = null;
  }
}
