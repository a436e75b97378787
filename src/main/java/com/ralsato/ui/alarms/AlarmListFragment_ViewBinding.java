/*
 * Connects AlarmListFragment's toolbar and list fields to views under a source view and routes
 * user input to the fragment. A row tap forwards its position to editAlarm, and the add button
 * calls onAddButtonClicked through a debouncing listener. unbind clears both fields and detaches
 * both listeners, and it can succeed only once.
 */
package com.ralsato.ui.alarms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class AlarmListFragment_ViewBinding implements Unbinder {
  private AlarmListFragment target;

  /**
   * The list and add-button views are kept only so unbind can detach their listeners.
   */
  private View alarmListView;

  private View addButtonView;

  @UiThread
  public AlarmListFragment_ViewBinding(final AlarmListFragment target, View source) {
    this.target = target;

    View view;
    // The toolbar is optional, so the field stays null if the layout lacks it.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.alarm_list, "field 'listView' and method 'editAlarm'");
    target.listView = Utils.castView(view, R.id.alarm_list, "field 'listView'", ListView.class);
    alarmListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.editAlarm(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add, "method 'onAddButtonClicked'");
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmListFragment target = this.target;
    // A second unbind throws, because the target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;

    ((AdapterView<?>) alarmListView).setOnItemClickListener(null);
    alarmListView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
