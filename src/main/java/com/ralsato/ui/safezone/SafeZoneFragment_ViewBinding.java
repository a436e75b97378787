/*
 * Connects SafeZoneFragment's annotated fields and handlers to the views of its inflated layout.
 * The constructor looks up each view and fails with the given description when a required view is
 * missing. It routes list item taps to editSafeZone and add-button taps to handleAdd. It keeps the
 * two views that got listeners, so unbind can remove those listeners, clear the fragment's fields
 * and drop its own reference.
 */
package com.ralsato.ui.safezone;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class SafeZoneFragment_ViewBinding implements Unbinder {
  private SafeZoneFragment target;

  /**
   * Kept only so that unbind can remove the item click listener.
   */
  private View view2131362531;

  private View view2131362099;

  @UiThread
  public SafeZoneFragment_ViewBinding(final SafeZoneFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the exception thrown when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.safe_zone_list, "field 'listViewSafeZones' and method 'editSafeZone'");
    target.listViewSafeZones = Utils.castView(view, R.id.safe_zone_list, "field 'listViewSafeZones'", ListView.class);
    view2131362531 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.editSafeZone(p2);
      }
    });
    // An optional lookup: a layout without a toolbar leaves the field null instead of failing.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    view = Utils.findRequiredView(source, R.id.button_add, "method 'handleAdd'");
    view2131362099 = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession.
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
    SafeZoneFragment target = this.target;
    // A second unbind call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewSafeZones = null;
    target.toolbar = null;
    target.drawerLayout = null;
    target.navigationView = null;

    ((AdapterView<?>) view2131362531).setOnItemClickListener(null);
    view2131362531 = null;
    view2131362099.setOnClickListener(null);
    view2131362099 = null;
  }
}
