/*
 * Connects FotaChangeLogFragment to its inflated layout. The constructor looks up four views by id
 * into the fragment's fields and wires the cancel and continue buttons to onCancel and onContinue
 * through debouncing click listeners. unbind reverses this by clearing the fields and listeners,
 * and it can succeed only once.
 */
package com.ralsato.ui.fota;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class FotaChangeLogFragment_ViewBinding implements Unbinder {
  private FotaChangeLogFragment target;

  private View view2131362078;

  private View view2131362079;

  @UiThread
  public FotaChangeLogFragment_ViewBinding(final FotaChangeLogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another
    // class; the quoted text names the field in that error.
    target.txtVersionInfo = Utils.findRequiredViewAsType(source, R.id.version_info, "field 'txtVersionInfo'", TextView.class);
    target.layoutChangeLog = Utils.findRequiredViewAsType(source, R.id.changelog_items_wrapper, "field 'layoutChangeLog'", LinearLayout.class);
    target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'progressIndicator'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    // Kept so unbind can remove the listener later.
    view2131362078 = view;
    // The debouncing listener ignores clicks that come before it re-enables itself, so a quick
    // double tap calls onCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_continue, "method 'onContinue'");
    view2131362079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinue();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FotaChangeLogFragment target = this.target;
    // The first unbind sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtVersionInfo = null;
    target.layoutChangeLog = null;
    target.progressIndicator = null;
    target.toolbar = null;

    // Removing the listeners drops the views' references back to the fragment.
    view2131362078.setOnClickListener(null);
    view2131362078 = null;
    view2131362079.setOnClickListener(null);
    view2131362079 = null;
  }
}
