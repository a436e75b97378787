/*
 * Binds the fragment's toolbar, date label, period spinner, list, loading spinner, drawer and
 * navigation view from the inflated layout, and sets them all back to null on unbind. Binding
 * happens in onCreateView, before any listener or data code touches these fields. After unbind,
 * fragment code that reads them will find null.
 */
package com.ralsato.ui.leaderboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class LeaderboardV2Fragment_ViewBinding implements Unbinder {
  private LeaderboardV2Fragment target;

  @UiThread
  public LeaderboardV2Fragment_ViewBinding(LeaderboardV2Fragment target, View source) {
    this.target = target;

    // The toolbar lookup is optional and leaves the field null when the layout has no toolbar. The
    // other six lookups are required and fail at bind time when their view is missing.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textViewDateSelection = Utils.findRequiredViewAsType(source, R.id.TextViewDate, "field 'textViewDateSelection'", TextView.class);
    target.spinnerDate = Utils.findRequiredViewAsType(source, R.id.SpinnerDate, "field 'spinnerDate'", Spinner.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.leaderboard_list, "field 'listView'", ListView.class);
    target.activitySpinner = Utils.findRequiredViewAsType(source, R.id.activity_spinner, "field 'activitySpinner'", ProgressBar.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LeaderboardV2Fragment target = this.target;
    // Unbind can run once: target is dropped on the first call, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.textViewDateSelection = null;
    target.spinnerDate = null;
    target.listView = null;
    target.activitySpinner = null;
    target.drawerLayout = null;
    target.navigationView = null;
  }
}
