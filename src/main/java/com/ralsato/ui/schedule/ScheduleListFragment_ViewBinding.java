/*
 * Binds the fragment's toolbar and list view from an inflated layout and routes list item clicks
 * to editSchelude with the clicked position. unbind reverses this once: it clears the fragment
 * fields and the click listener.
 */
package com.ralsato.ui.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class ScheduleListFragment_ViewBinding implements Unbinder {
  private ScheduleListFragment target;

  private View scheduleListView;

  @UiThread
  public ScheduleListFragment_ViewBinding(final ScheduleListFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One view backs both the listView field and the click handler. It is kept in scheduleListView
    // so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.schedule_list, "field 'listView' and method 'editSchelude'");
    target.listView = Utils.castView(view, R.id.schedule_list, "field 'listView'", ListView.class);
    scheduleListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded. The clicked view and the row id are ignored.
        target.editSchelude(p2);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleListFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;

    ((AdapterView<?>) scheduleListView).setOnItemClickListener(null);
    scheduleListView = null;
  }
}
