/*
 * Binds the toolbar and the task list of TasksAndRewardsListFragment from its inflated layout into
 * the fragment's fields, and wires two actions: a list row tap calls editTask with the row's
 * position, and a tap on the add button calls handleAdd. The constructor must run after the layout
 * exists. unbind reverses the work and may run only once.
 */
package com.ralsato.ui.tasksandrewards;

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

public class TasksAndRewardsListFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind uses that to reject a second call.
   */
  private TasksAndRewardsListFragment target;

  /**
   * Kept only so unbind can remove the item click listener from the same view.
   */
  private View tasksListView;

  private View buttonAddView;

  @UiThread
  public TasksAndRewardsListFragment_ViewBinding(final TasksAndRewardsListFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One lookup serves both the list field and the editTask listener, so the description names
    // both.
    view = Utils.findRequiredView(source, R.id.tasks_list, "field 'listViewTasksAndRewards' and method 'editTask'");
    target.listViewTasksAndRewards = Utils.castView(view, R.id.tasks_list, "field 'listViewTasksAndRewards'", ListView.class);
    tasksListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // p2 is the tapped row's position, for example 0 for the first row; the row view and id
        // are not passed on.
        target.editTask(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add, "method 'handleAdd'");
    buttonAddView = view;
    // DebouncingOnClickListener ignores repeated taps that arrive together, so a quick double tap
    // does not call handleAdd twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleAdd(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksAndRewardsListFragment target = this.target;
    // A second unbind fails loudly instead of silently calling methods on already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listViewTasksAndRewards = null;

    ((AdapterView<?>) tasksListView).setOnItemClickListener(null);
    tasksListView = null;
    buttonAddView.setOnClickListener(null);
    buttonAddView = null;
  }
}
