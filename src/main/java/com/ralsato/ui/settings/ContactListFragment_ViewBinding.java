/*
 * Connects ContactListFragment to the views of its layout and later releases them. The constructor
 * looks up each view and assigns it to the fragment's field. It also wires a row tap on the
 * contact list to editContact and a click on the add button to handleAdd. unbind reverses this: it
 * nulls the fragment's view fields, detaches both listeners and drops its own references. unbind
 * may run only once per binding.
 */
package com.ralsato.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class ContactListFragment_ViewBinding implements Unbinder {
  private ContactListFragment target;

  private View contactListView;

  private View buttonAddView;

  @UiThread
  public ContactListFragment_ViewBinding(final ContactListFragment target, View source) {
    this.target = target;

    View view;
    // The toolbar and the empty text are optional lookups and may stay null; the other views use
    // required lookups, which fail when the layout lacks the view.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View listView = Utils.findRequiredView(source, R.id.contact_list, "field 'listView' and method 'editContact'");
    target.listView = Utils.castView(listView, R.id.contact_list, "field 'listView'", ListView.class);
    // The list view is kept so unbind can remove the item listener set here.
    contactListView = listView;
    ((AdapterView<?>) listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.editContact(position);
      }
    });
    target.tvNoDevice = Utils.findRequiredViewAsType(source, R.id.TextView_No_Device, "field 'tvNoDevice'", TextView.class);
    target.textViewEmpty = Utils.findOptionalViewAsType(source, R.id.empty, "field 'textViewEmpty'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'progressBar'", ProgressBar.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    view = Utils.findRequiredView(source, R.id.button_add, "method 'handleAdd'");
    buttonAddView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap calls handleAdd once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handleAdd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
    target.tvNoDevice = null;
    target.textViewEmpty = null;
    target.progressBar = null;
    target.drawerLayout = null;
    target.navigationView = null;

    ((AdapterView<?>) contactListView).setOnItemClickListener(null);
    contactListView = null;

    buttonAddView.setOnClickListener(null);
    buttonAddView = null;
  }
}
