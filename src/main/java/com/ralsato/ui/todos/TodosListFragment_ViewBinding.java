package com.ralsato.ui.todos;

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

public class TodosListFragment_ViewBinding implements Unbinder {
  private TodosListFragment target;

  private View todosListView;

  private View buttonAddView;

  @UiThread
  public TodosListFragment_ViewBinding(final TodosListFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The list view is looked up once and serves both as the field and as the source of item
    // clicks; castView then checks that it really is a ListView.
    view = Utils.findRequiredView(source, R.id.todos_list, "field 'listViewTodos' and method 'openTodo'");
    target.listViewTodos = Utils.castView(view, R.id.todos_list, "field 'listViewTodos'", ListView.class);
    todosListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.openTodo(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add, "method 'handleAdd'");
    buttonAddView = view;
    // The add button gets a debouncing listener, so a quick double tap calls handleAdd only once.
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
    TodosListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listViewTodos = null;

    ((AdapterView<?>) todosListView).setOnItemClickListener(null);
    todosListView = null;
    // Listeners are removed so the views no longer call back into the fragment.
    buttonAddView.setOnClickListener(null);
    buttonAddView = null;
  }
}
