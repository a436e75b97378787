/*
 * Binds the child profile dashboard's views into a ChildProfileFragment and wires three click
 * handlers to fragment methods. The constructor finds each view in source and stores it in the
 * fragment. For each clickable view it also keeps its own reference, so unbind can detach the
 * listener after the fragment's fields are nulled. The order is the constructor first, then at
 * most one unbind; a second unbind throws because target is already null.
 */
package com.ralsato.ui.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class ChildProfileFragment_ViewBinding implements Unbinder {
  private ChildProfileFragment target;

  /**
   * These are the binding's own handles on the clickable views. The close button has no fragment
   * field, so closeDashBoardView is the only reference unbind has for removing its listener.
   */
  private View callHistoryView;
  private View locHistoryView;
  private View closeDashBoardView;

  @UiThread
  public ChildProfileFragment_ViewBinding(final ChildProfileFragment target, View source) {
    this.target = target;

    View view;
    target.layoutProgressIndicator = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'layoutProgressIndicator'", RelativeLayout.class);
    target.actionItems = Utils.findRequiredViewAsType(source, R.id.action_items, "field 'actionItems'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Stored as a plain View with no type check, so any view type under this id is accepted.
    target.ChildProfileFooter = Utils.findRequiredView(source, R.id.chile_profile_footer, "field 'ChildProfileFooter'");
    target.alarmBtn = Utils.findRequiredView(source, R.id.child_alarm, "field 'alarmBtn'");
    view = Utils.findRequiredView(source, R.id.child_call_history, "field 'callHistoryBtn' and method 'onChildCallClick'");
    target.callHistoryBtn = view;
    callHistoryView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before its re-enable has run on
    // the main thread. A fast double tap therefore reaches onChildCallClick once, with the tapped
    // view passed through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChildCallClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.child_loc_history, "field 'locHistoryBtn' and method 'onChildLocClick'");
    target.locHistoryBtn = view;
    locHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChildLocClick(p0);
      }
    });
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    // Only the listener is bound here. The fragment gets no field for this button, and
    // onCloseDashBoardClick takes no view argument.
    view = Utils.findRequiredView(source, R.id.Button_Close_DashBoard, "method 'onCloseDashBoardClick'");
    closeDashBoardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseDashBoardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutProgressIndicator = null;
    target.actionItems = null;
    target.toolbar = null;
    target.ChildProfileFooter = null;
    target.alarmBtn = null;
    target.callHistoryBtn = null;
    target.locHistoryBtn = null;
    target.drawerLayout = null;
    target.navigationView = null;

    // Each anonymous listener captures target. Removing the listeners stops a late click from
    // calling into a fragment whose view fields have just been nulled.
    callHistoryView.setOnClickListener(null);
    callHistoryView = null;
    locHistoryView.setOnClickListener(null);
    locHistoryView = null;
    closeDashBoardView.setOnClickListener(null);
    closeDashBoardView = null;
  }
}
