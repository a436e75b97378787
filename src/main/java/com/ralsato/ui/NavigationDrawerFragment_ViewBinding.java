/*
 * Butter Knife binding that connects NavigationDrawerFragment to its inflated view. The
 * constructor finds the device list layout and seven clickable views. It assigns the layout to the
 * fragment and gives each clickable view a listener that calls the matching fragment handler. Each
 * clickable view is kept in a field so unbind can remove its listener and drop the reference, and
 * unbind may be called only once.
 */
package com.ralsato.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind call is detected.
   */
  private NavigationDrawerFragment target;

  private View view2131362423;

  private View view2131362420;

  private View view2131362425;

  private View view2131362424;

  private View view2131362419;

  private View view2131362426;

  private View view2131362422;

  @UiThread
  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    target.devicesLayout = Utils.findRequiredViewAsType(source, R.id.nav_drawer_devices, "field 'devicesLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.nav_drawer_map, "method 'handleMap'");
    view2131362423 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not run a
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleMap();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_drawer_contacts, "method 'handleContacts'");
    view2131362420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_drawer_safezones, "method 'handleSafeZones'");
    view2131362425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSafeZones();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_drawer_my_account, "method 'handleMyAccount'");
    view2131362424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleMyAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_drawer_add, "method 'handleAddDevice'");
    view2131362419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleAddDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_drawer_support, "method 'handleSupport'");
    view2131362426 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSupport();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_drawer_logout, "method 'handleLogout'");
    view2131362422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleLogout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.devicesLayout = null;

    // Removing each listener means the views no longer hold the fragment through these listener
    // objects.
    view2131362423.setOnClickListener(null);
    view2131362423 = null;
    view2131362420.setOnClickListener(null);
    view2131362420 = null;
    view2131362425.setOnClickListener(null);
    view2131362425 = null;
    view2131362424.setOnClickListener(null);
    view2131362424 = null;
    view2131362419.setOnClickListener(null);
    view2131362419 = null;
    view2131362426.setOnClickListener(null);
    view2131362426 = null;
    view2131362422.setOnClickListener(null);
    view2131362422 = null;
  }
}
